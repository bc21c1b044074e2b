/*
 * Renders a two-step phone sign-in UI whose state is owned entirely by a PhoneSignInController:
 * the screen collects that state, derives its title, subtitle and back action from the current
 * stage, and sends every user action back to the controller. AnimatedContent swaps between the
 * number step and the code step, sliding in the direction of travel. When the stage reaches DONE,
 * a launched effect passes the remaining onboarding steps to onSignedIn. The controller is built
 * once per repository and runs its work in the composition's coroutine scope.
 */
package one.gelius.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.CodeField
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.PasteCodeChip
import one.gelius.core.designsystem.component.rememberClipboardCode

/**
 * Sets the slide distance to a quarter of the content width: a 400px-wide step moves 100px while
 * it fades.
 */
private const val SLIDE_DIVISOR = 4

/**
 * Phone sign-in screen: two steps (number → code) with a slide/fade transition, a phone
 * input, a code field with clipboard paste, a resend timer, and inline error messages.
 *
 * @param repository the OTP auth backend.
 * @param onSignedIn invoked once auth succeeds with the flow's remaining onboarding steps.
 * @param modifier the modifier applied to the screen.
 * @param onBack back action used on the number step; `null` passes no back action.
 * @param strings every user-visible label, overridable for localisation.
 */
@Composable
public fun PhoneSignInScreen(
    repository: AuthRepository,
    onSignedIn: (List<AuthStep>) -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    strings: AuthStrings = defaultAuthStrings,
) {
    val scope = rememberCoroutineScope()
    // Keyed on repository, so passing a different repository builds a fresh controller and drops
    // the old state; the scope is tied to this composition, so the controller's launched work is
    // cancelled when the screen leaves.
    val controller = remember(repository) { PhoneSignInController(repository, scope) }
    val state by controller.state.collectAsStateCompat()

    // Keyed on stage, so onSignedIn runs once each time the stage changes to DONE, not on every
    // recomposition.
    LaunchedEffect(state.stage) {
        if (state.stage == PhoneSignInStage.DONE) onSignedIn(state.remainingSteps)
    }

    // This one flag drives the title, subtitle, back action and animated step, so all four switch
    // together.
    val onEnterCode = state.stage == PhoneSignInStage.ENTER_CODE
    val title = if (onEnterCode) strings.codeTitle else strings.phoneTitle
    val subtitle = if (onEnterCode) strings.codeSentTo(state.maskedDestination)
    else strings.phoneSubtitle
    // Back from the code step returns to the number step; otherwise it falls back to [onBack].
    val resolvedBack = when {
        onEnterCode -> controller::editNumber
        onBack != null -> onBack
        else -> null
    }

    AuthScaffold(
        title = title,
        subtitle = subtitle,
        modifier = modifier,
        onBack = resolvedBack,
        backLabel = strings.back,
    ) {
        // The else branch mirrors the forward transition, so going from code back to number slides
        // the number step in from the leading edge; the outgoing step uses a quicker fade and
        // clears before the new one finishes appearing.
        AnimatedContent(
            targetState = onEnterCode,
            transitionSpec = {
                if (targetState) {
                    // Number -> code: the new step slides in from the trailing edge.
                    (slideInHorizontally(GeliusMotion.normal()) { it / SLIDE_DIVISOR } +
                        fadeIn(GeliusMotion.normal())) togetherWith
                        (slideOutHorizontally(GeliusMotion.normal()) { -it / SLIDE_DIVISOR } +
                            fadeOut(GeliusMotion.quick()))
                } else {
                    (slideInHorizontally(GeliusMotion.normal()) { -it / SLIDE_DIVISOR } +
                        fadeIn(GeliusMotion.normal())) togetherWith
                        (slideOutHorizontally(GeliusMotion.normal()) { it / SLIDE_DIVISOR } +
                            fadeOut(GeliusMotion.quick()))
                }
            },
            label = "phoneStep",
        ) { enterCode ->
            if (enterCode) CodeStep(state, controller, strings) else NumberStep(state, controller, strings)
        }
    }
}

@Composable
private fun ColumnScope.NumberStep(
    state: PhoneSignInState,
    controller: PhoneSignInController,
    strings: AuthStrings,
) {
    Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.large)) {
        // The keyboard action and the send button both call requestCode, so both take the same
        // path; the field is disabled while busy so the number cannot change mid-request.
        PhoneField(
            country = countryOf(state.country),
            national = state.national,
            onTyped = controller::onPhoneChanged,
            onCountry = controller::onCountryChanged,
            enabled = !state.busy,
            strings = strings,
            onGo = controller::requestCode,
        )
        // With no message the banner receives null text.
        GeliusBanner(text = state.message?.let(strings::message))
        GeliusButton(
            text = strings.sendCode,
            onClick = controller::requestCode,
            enabled = state.canSubmitPhone,
            loading = state.busy,
        )
    }
}

@Composable
private fun ColumnScope.CodeStep(
    state: PhoneSignInState,
    controller: PhoneSignInController,
    strings: AuthStrings,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.large),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only CODE_INCORRECT marks the field as an error; other messages appear only in the
        // banner below.
        CodeField(
            code = state.code,
            onCodeChange = controller::onCodeChanged,
            enabled = !state.busy,
            isError = state.message == AuthMessage.CODE_INCORRECT,
            onComplete = { controller.submitCode() },
        )
        val paste = rememberClipboardCode()
        // Offers the paste chip only when the clipboard code differs from what is already entered
        // and no request is running; with 123456 on the clipboard and 123456 already in the field,
        // no chip shows.
        val pastable = paste.code?.takeIf { it != state.code && !state.busy }
        PasteCodeChip(
            label = pastable?.let(strings::pasteCode),
            onClick = {
                if (pastable != null) {
                    // The code is set before submitCode so the submission uses the pasted value;
                    // consuming it afterwards stops the same clipboard code from being offered
                    // again.
                    controller.onCodeChanged(pastable)
                    controller.submitCode()
                    paste.consume()
                }
            },
        )
        GeliusBanner(text = state.message?.let(strings::message))
        GeliusButton(
            text = strings.confirm,
            onClick = controller::submitCode,
            enabled = state.canSubmitCode,
            loading = state.busy,
        )
        // Until resending is allowed, a countdown is shown instead; a resend goes through the same
        // requestCode as the first send.
        if (state.canResend) {
            GeliusTextButton(text = strings.resend, onClick = controller::requestCode)
        } else {
            Text(
                text = strings.resendIn(state.resendInSeconds),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Does the same as the back action on this step and returns to number entry.
        GeliusTextButton(text = strings.changeNumber, onClick = controller::editNumber)
    }
}
