/*
 * Renders email verification as two steps, first requesting a code and then entering it, with all
 * state held by a VerifyEmailController. The screen collects the controller's state and picks the
 * step from its stage. User actions from both steps go back to the controller. Both steps read the
 * busy, message and resend flags from that same state. When the stage becomes DONE, onVerified is
 * called.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.CodeField
import one.gelius.core.designsystem.component.PasteCodeChip
import one.gelius.core.designsystem.component.rememberClipboardCode

/**
 * Slide offsets are the container width divided by this value, so a 400 px wide step slides by 100
 * px.
 */
private const val SLIDE_DIVISOR = 4

/**
 * Экран подтверждения email — двухшаговый: [SendStep] → [CodeStep],
 * переключение — горизонтальный слайд.
 */
@Composable
fun VerifyEmailScreen(
    repository: AuthRepository,
    email: String,
    onVerified: () -> Unit,
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier,
    strings: AuthStrings = defaultAuthStrings,
) {
    val scope = rememberCoroutineScope()
    // Keyed on repository and email, so a change to either creates a new controller with fresh
    // state; it gets the composition's scope, which is cancelled when the screen leaves
    // composition.
    val controller = remember(repository, email) { VerifyEmailController(repository, scope, email) }
    val state by controller.state.collectAsStateCompat()

    // Keyed on the stage, so onVerified fires when the stage changes to DONE, not on every
    // recomposition.
    LaunchedEffect(state.stage) {
        if (state.stage == VerifyEmailStage.DONE) onVerified()
    }

    // Every stage except SEND, DONE included, counts as the code step; this flag drives the title,
    // subtitle, back action and animation target.
    val onCode = state.stage != VerifyEmailStage.SEND
    // Back is offered only on the code step; on the send step onBack is null.
    AuthScaffold(
        title = if (onCode) strings.codeTitle else strings.verifyEmailTitle,
        subtitle = if (onCode) strings.codeSentTo(state.maskedDestination) else strings.verifyEmailSubtitle(email),
        modifier = modifier,
        onBack = if (onCode) controller::back else null,
        backLabel = strings.back,
    ) {
        // Moving to the code step, new content enters from the right and old content leaves to the
        // left; going back reverses both directions. The outgoing fade uses the quick spec, the
        // incoming one the normal spec.
        AnimatedContent(
            targetState = onCode,
            transitionSpec = {
                val from: (Int) -> Int = { if (targetState) it / SLIDE_DIVISOR else -it / SLIDE_DIVISOR }
                val to: (Int) -> Int = { if (targetState) -it / SLIDE_DIVISOR else it / SLIDE_DIVISOR }
                (slideInHorizontally(GeliusMotion.normal(), from) + fadeIn(GeliusMotion.normal())) togetherWith
                    (slideOutHorizontally(GeliusMotion.normal(), to) + fadeOut(GeliusMotion.quick()))
            },
            label = "verifyEmailStep",
        ) { step ->
            Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.large)) {
                // step is the animated target value, so during a transition each side keeps
                // rendering its own step.
                if (!step) SendStep(state, controller, strings, onSignOut) else CodeStep(state, controller, strings)
            }
        }
    }
}

@Composable
private fun SendStep(state: VerifyEmailState, controller: VerifyEmailController, strings: AuthStrings, onSignOut: () -> Unit) {
    // Message text is built only when a message exists; otherwise null is passed.
    GeliusBanner(text = state.message?.let(strings::message))
    // The test tag lets UI tests find the send button.
    GeliusButton(strings.sendCode, controller::requestCode, Modifier.testTag("verify-email-send"), enabled = state.canSend, loading = state.busy)
    // Sign-out is disabled while the state is busy.
    GeliusTextButton(strings.verifyEmailSignOut, onSignOut, enabled = !state.busy)
}

@Composable
private fun CodeStep(state: VerifyEmailState, controller: VerifyEmailController, strings: AuthStrings) {
    // Error styling shows only for CODE_INCORRECT; onComplete submits the code.
    CodeField(state.code, controller::onCodeChanged, enabled = !state.busy, isError = state.message == AuthMessage.CODE_INCORRECT, onComplete = { controller.submitCode() })
    val clipboard = rememberClipboardCode()
    // A clipboard code is offered only when it differs from the entered code and the state is not
    // busy; otherwise the chip label is null.
    val offer = clipboard.code?.takeIf { it != state.code && !state.busy }
    PasteCodeChip(label = offer?.let(strings::pasteCode), onClick = {
        if (offer != null) {
            // Pasting fills the field and submits at once, then consumes the clipboard code.
            controller.onCodeChanged(offer)
            controller.submitCode()
            clipboard.consume()
        }
    })
    GeliusBanner(text = state.message?.let(strings::message))
    GeliusButton(strings.confirm, onClick = controller::submitCode, enabled = state.canSubmitCode, loading = state.busy)
    // Until resending is allowed, a countdown using resendInSeconds replaces the resend button.
    if (state.canResend) {
        GeliusTextButton(strings.resend, controller::requestCode)
    } else {
        Text(text = strings.resendIn(state.resendInSeconds), modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
