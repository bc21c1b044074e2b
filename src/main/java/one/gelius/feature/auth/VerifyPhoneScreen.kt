/*
 * Runs a phone-verification flow whose state lives in a VerifyPhoneController built from the
 * repository and this composition's coroutine scope. The screen collects the controller's state
 * and shows either the phone step or the code step depending on state.stage, animating between
 * them. Each user action goes to a controller method, and the UI redraws from the state that comes
 * back. Reaching DONE triggers onVerified through a keyed effect. Sign-out is the one action that
 * calls the repository directly rather than going through the controller.
 */
package one.gelius.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.PasteCodeChip
import one.gelius.core.designsystem.component.rememberClipboardCode
import one.gelius.core.designsystem.component.CodeField
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextButton

/**
 * The forced verify-phone flow — phone step and code-confirm step in one screen,
 * switching in place.
 *
 * [onVerified] is invoked once the flow reaches [VerifyPhoneStage.DONE]. "Sign out" is
 * offered on the phone step.
 */
@Composable
fun VerifyPhoneScreen(
    repository: AuthRepository,
    onVerified: () -> Unit,
    modifier: Modifier = Modifier,
    strings: AuthStrings = defaultAuthStrings,
) {
    val scope = rememberCoroutineScope()
    // Keyed on repository, so recomposition keeps the same controller and its state, and a new
    // controller is built only for a different repository; the scope it receives is cancelled when
    // this screen leaves composition.
    val controller = remember(repository) { VerifyPhoneController(repository, scope) }
    val state by controller.state.collectAsStateCompat()
    val spacing = GeliusTheme.spacing

    // Hand off once the flow reaches DONE.
    LaunchedEffect(state.stage) {
        // The effect is keyed on stage, so it reruns only when the stage changes, not on every
        // recomposition with DONE.
        if (state.stage == VerifyPhoneStage.DONE) onVerified()
    }

    // Only ENTER_CODE selects the code step; every other stage, including DONE, renders the phone
    // step.
    val codeStep = state.stage == VerifyPhoneStage.ENTER_CODE
    AuthScaffold(
        title = strings.verifyPhoneTitle,
        subtitle = if (codeStep) strings.codeSentTo(state.maskedDestination) else strings.verifyPhoneSubtitle,
        modifier = modifier,
    ) {
        // The offset is the content width divided by SlideDivisor: at 400 px wide, moving to the
        // code step enters from +100 and the old content leaves toward -100.
        AnimatedContent(
            targetState = codeStep,
            // Step forward (phone → code) slides in from the trailing edge, back from the leading.
            transitionSpec = {
                (slideInHorizontally(animationSpec = GeliusMotion.normal()) { if (targetState) it / SlideDivisor else -it / SlideDivisor } +
                    fadeIn(animationSpec = GeliusMotion.normal())) togetherWith
                    (slideOutHorizontally(animationSpec = GeliusMotion.normal()) {
                        // The outgoing content slides opposite to the incoming one and fades with
                        // the quick spec, while the incoming content fades in with the normal
                        // spec.
                        if (targetState) -it / SlideDivisor else it / SlideDivisor
                    } + fadeOut(animationSpec = GeliusMotion.quick()))
            },
            label = "verifyStep",
        ) { isCodeStep ->
            Column(
                verticalArrangement = Arrangement.spacedBy(spacing.large),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // isCodeStep is the target this content was created for, so during a transition
                // each side keeps its own branch while both read the current state.
                if (isCodeStep) {
                    // Code-confirm step: type the code (auto-submits on completion).
                    CodeField(
                        code = state.code,
                        onCodeChange = controller::onCodeChanged,
                        enabled = !state.busy,
                        isError = state.message == AuthMessage.CODE_INCORRECT,
                        onComplete = { controller.submitCode() },
                    )
                    // Offer a code found on the clipboard, unless it is already entered or a request is running.
                    val clipboard = rememberClipboardCode()
                    // The offer is null when the clipboard holds no code, when it equals what is
                    // already typed, or while busy; for example, clipboard 123456 with state.code
                    // 123456 yields null.
                    val offer = clipboard.code?.takeIf { it != state.code && !state.busy }
                    PasteCodeChip(
                        offer?.let(strings::pasteCode),
                        {
                            // The click uses the offer captured at this composition, so the code
                            // applied is the one shown in the chip label.
                            offer?.let {
                                // The code is set before submitCode is called, so the submit is
                                // issued after the pasted code has been handed to the controller.
                                controller.onCodeChanged(it)
                                controller.submitCode()
                                clipboard.consume()
                            }
                        },
                    )
                    // A null message gives a null banner text; the phone step uses the same
                    // mapping.
                    GeliusBanner(text = state.message?.let(strings::message))
                    // Confirm the typed code.
                    GeliusButton(
                        text = strings.confirm,
                        onClick = controller::submitCode,
                        enabled = state.canSubmitCode,
                        loading = state.busy,
                    )
                    // While canResend is false, a countdown built from resendInSeconds replaces
                    // the resend button.
                    if (state.canResend) {
                        GeliusTextButton(strings.resend, onClick = controller::requestCode)
                    } else {
                        Text(
                            text = strings.resendIn(state.resendInSeconds),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // Unlike the other controls here, this button is not disabled while busy.
                    GeliusTextButton(strings.changeNumber, onClick = controller::editNumber)
                } else {
                    // Phone step: country + number, then send the code.
                    GeliusBanner(text = strings.verifyPhoneWhy, tone = BannerTone.INFO)
                    // The field's onGo calls the same requestCode as the send button.
                    PhoneField(
                        country = countryOf(state.country),
                        national = state.national,
                        onTyped = controller::onPhoneChanged,
                        onCountry = controller::onCountryChanged,
                        enabled = !state.busy,
                        strings = strings,
                        onGo = controller::requestCode,
                    )
                    GeliusBanner(text = state.message?.let(strings::message))
                    GeliusButton(
                        text = strings.sendCode,
                        onClick = controller::requestCode,
                        enabled = state.canSubmitPhone,
                        loading = state.busy,
                    )
                    // Sign-out is launched in the composition scope directly on the repository, so
                    // the controller's busy flag and message are not updated by it, and the call
                    // is cancelled if the screen leaves composition.
                    GeliusTextButton(
                        text = strings.signOut,
                        onClick = { scope.launch { repository.signOut() } },
                        enabled = !state.busy,
                    )
                }
            }
        }
    }
}

/** Horizontal-slide divisor for the phone↔code step transition (~a quarter of the travel). */
private const val SlideDivisor = 4
