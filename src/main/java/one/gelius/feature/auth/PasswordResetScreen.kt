/*
 * Shows a three-step password reset flow: enter an email, enter the code together with a new
 * password, then see a confirmation. PasswordResetScreen creates one PasswordResetController,
 * reads its state and picks the header text, the back action and the step body from state.stage.
 * EmailStep and CodeStep send every edit and action to the controller and read busy, message and
 * enablement flags from the same state. DoneStep only offers a way back to sign-in.
 */
package one.gelius.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.GeliusTextField
import one.gelius.core.designsystem.component.CodeField
import one.gelius.core.designsystem.component.PasswordField
import one.gelius.core.designsystem.component.PasteCodeChip
import one.gelius.core.designsystem.component.rememberClipboardCode

/**
 * The slide offset is the container width divided by this value, so a 400 px wide step enters or
 * leaves 100 px off-centre instead of sliding the full width.
 */
private const val SLIDE_DIVISOR = 4

/**
 * Экран сброса пароля: три шага `ENTER_EMAIL → ENTER_CODE → DONE`. Сквозной [AnimatedContent]
 * переключает шаги со сдвигом по горизонтали (вперёд → справа, назад → слева). На шаге
 * [PasswordResetStage.DONE] кнопка возвращает на экран входа через [onBack].
 *
 * Код — через общий [CodeField]/[PasteCodeChip]; пароль — через [PasswordField].
 *
 * @param repository данные сброса пароля.
 * @param onBack возврат на экран входа; на шаге ввода кода «Назад» вместо этого возвращает к вводу email.
 * @param initialEmail email с экрана входа или пустой.
 * @param strings тексты экрана.
 */
@Composable
public fun PasswordResetScreen(
    repository: AuthRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    initialEmail: String = "",
    strings: AuthStrings = defaultAuthStrings,
) {
    // This scope lives as long as the composition, so requests started by the controller are tied
    // to this screen's lifetime.
    val scope = rememberCoroutineScope()
    // The controller is rebuilt only when repository changes. initialEmail is not a key, so a new
    // initialEmail value on a later recomposition does not reach an existing controller.
    val controller = remember(repository) { PasswordResetController(repository, scope, initialEmail) }
    // Every branch below reads this one state value, so title, subtitle, fields and buttons all
    // reflect the same snapshot.
    val state by controller.state.collectAsStateCompat()

    // Both input steps share one title, and only DONE switches to the completion title.
    val title = when (state.stage) {
        PasswordResetStage.ENTER_EMAIL, PasswordResetStage.ENTER_CODE -> strings.resetTitle
        PasswordResetStage.DONE -> strings.resetDoneTitle
    }
    val subtitle = when (state.stage) {
        PasswordResetStage.ENTER_EMAIL -> strings.resetSubtitle
        // The code step's subtitle is built from maskedDestination, so it shows where the
        // controller reports the code was sent.
        PasswordResetStage.ENTER_CODE -> strings.resetCodeSent(state.maskedDestination)
        PasswordResetStage.DONE -> strings.resetDoneBody
    }
    // «Назад» на шаге ввода кода только возвращает к вводу email. «Назад» на остальных шагах
    // уводит на экран входа.
    val scaffoldBack = if (state.stage == PasswordResetStage.ENTER_CODE) controller::editEmail else onBack

    // The scaffold's back action is scaffoldBack, so the header's back control follows the
    // per-step rule above.
    AuthScaffold(
        title = title,
        subtitle = subtitle,
        onBack = scaffoldBack,
        modifier = modifier,
        backLabel = strings.back,
    ) {
        // Direction comes from the ordinal of the enum constants. Going from ordinal 0 to 1 (email
        // to code) counts as forward: the new step enters from +width/4 and the old one leaves
        // toward -width/4. editEmail (1 to 0) mirrors this. The outgoing step fades out with the
        // quick spec while the slide uses the normal spec.
        AnimatedContent(
            targetState = state.stage,
            transitionSpec = {
                val forward = targetState.ordinal.compareTo(initialState.ordinal) > 0
                val spec: AnimatedContentTransitionScope<PasswordResetStage>.() -> ContentTransform = {
                    slideInHorizontally(
                        animationSpec = GeliusMotion.normal(),
                        initialOffsetX = { if (forward) it / SLIDE_DIVISOR else -it / SLIDE_DIVISOR },
                    ) + fadeIn(GeliusMotion.normal()) togetherWith
                        slideOutHorizontally(
                            animationSpec = GeliusMotion.normal(),
                            targetOffsetX = { if (forward) -it / SLIDE_DIVISOR else it / SLIDE_DIVISOR },
                        ) + fadeOut(GeliusMotion.quick())
                }
                spec()
            },
            label = "resetStep",
        ) { stage ->
            Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.large)) {
            // The branch uses the lambda's stage and not state.stage, so an outgoing step keeps
            // rendering its own layout during the transition.
            when (stage) {
                PasswordResetStage.ENTER_EMAIL -> EmailStep(state, controller, strings)
                PasswordResetStage.ENTER_CODE -> CodeStep(state, controller, strings)
                PasswordResetStage.DONE -> DoneStep(strings, onBack)
            }
            }
        }
    }
}

/**
 * The email field and the send button are disabled or show loading while state.busy is set. The
 * keyboard Go action calls requestCode just as the button does.
 */
@Suppress("FUNCTION_NAME")
@Composable
private fun EmailStep(
    state: PasswordResetState,
    controller: PasswordResetController,
    strings: AuthStrings,
) {
    GeliusTextField(
        value = state.email,
        onValueChange = controller::onEmailChanged,
        label = strings.emailLabel,
        modifier = Modifier.testTag("reset-email"),
        enabled = !state.busy,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Go),
        keyboardActions = KeyboardActions(onGo = { controller.requestCode() }),
        leadingIcon = { Icon(Icons.Outlined.Email, contentDescription = null) },
    )
    // With no message the banner receives null. Otherwise the message is turned into text through
    // strings.message.
    GeliusBanner(state.message?.let(strings::message))
    GeliusButton(
        text = strings.sendCode,
        onClick = controller::requestCode,
        enabled = state.canRequest,
        loading = state.busy,
    )
}

@Suppress("FUNCTION_NAME")
@Composable
private fun CodeStep(
    state: PasswordResetState,
    controller: PasswordResetController,
    strings: AuthStrings,
) {
    // The code field is marked as an error only for AuthMessage.CODE_INCORRECT. Other messages
    // appear only in the banner below.
    CodeField(
        code = state.code,
        onCodeChange = controller::onCodeChanged,
        enabled = !state.busy,
        isError = state.message == AuthMessage.CODE_INCORRECT,
    )

    val prefill = rememberClipboardCode()
    // A clipboard code is offered only if it differs from the current input and no request is
    // running. With "123456" both on the clipboard and in the field, offer is null and the chip
    // gets no label.
    val offer = prefill.code?.takeIf { it != state.code && !state.busy }
    PasteCodeChip(
        label = offer?.let(strings::pasteCode),
        onClick = {
            if (offer != null) {
                // The pasted code goes through the same onCodeChanged path as typing, and then the
                // prefill is consumed.
                controller.onCodeChanged(offer)
                prefill.consume()
            }
        },
    )

    PasswordField(
        value = state.password,
        onValueChange = controller::onPasswordChanged,
        label = strings.newPasswordLabel,
        supportingText = strings.passwordHint,
        enabled = !state.busy,
        imeAction = ImeAction.Go,
        keyboardActions = KeyboardActions(onGo = { controller.submit() }),
        leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
        showPasswordDescription = strings.showPassword,
        hidePasswordDescription = strings.hidePassword,
    )
    GeliusBanner(state.message?.let(strings::message))
    GeliusButton(
        text = strings.resetAction,
        onClick = controller::submit,
        enabled = state.canReset,
        loading = state.busy,
    )

    // While resending is not yet allowed, a countdown built from resendInSeconds replaces the
    // resend button. The button reuses requestCode from the email step.
    if (state.canResend) {
        GeliusTextButton(
            text = strings.resend,
            onClick = controller::requestCode,
        )
    } else {
        Text(
            text = strings.resendIn(state.resendInSeconds),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * On the final step the only action is a button that calls onBack. No controller state is read
 * here.
 */
@Suppress("FUNCTION_NAME")
@Composable
private fun DoneStep(strings: AuthStrings, onBack: () -> Unit) {
    // Итоговый шаг: CTA ведёт на экран входа. Заголовок и описание уже отрисованы общей шапкой
    // [AuthScaffold], поэтому здесь только кнопка.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        GeliusButton(
            text = strings.backToSignIn,
            onClick = onBack,
            modifier = Modifier.testTag("reset-done"),
        )
    }
}
