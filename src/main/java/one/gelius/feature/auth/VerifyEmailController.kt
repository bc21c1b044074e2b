package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the email verification flow: send a confirmation code to the email, wait for the code, then
 * submit it.
 */
public class VerifyEmailController(
    private val repository: AuthRepository,
    private val scope: CoroutineScope,
    email: String,
) {
    private val _state = MutableStateFlow(VerifyEmailState(email = email))
    public val state: StateFlow<VerifyEmailState> = _state.asStateFlow()

    private val countdown = ResendCountdown(scope) { seconds ->
        _state.update { it.copy(resendInSeconds = seconds) }
    }

    /** Accepts only digits and caps the length to the code length. */
    public fun onCodeChanged(value: String) {
        // Pasted text such as "12 34-56" becomes "123456"; extra digits past the code length are
        // dropped.
        val digits = value.filter { it.isDigit() }.take(VerifyEmailState.CODE_LENGTH)
        _state.update { it.copy(code = digits, message = null) }
    }

    /** Sends — or re-sends, once the countdown allows it — the confirmation code. */
    public fun requestCode() {
        val current = _state.value
        // Once a code has been sent, a repeat request is gated by the resend countdown as well as
        // by busy; before that only busy matters.
        val allowed = if (current.stage == VerifyEmailStage.ENTER_CODE) current.canResend else current.canSend
        if (!allowed) return
        // compareAndSet claims the busy flag only if no other call changed the state since it was
        // read, so two quick taps start one request, not two.
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            repository.requestEmailCode()
                .onSuccess { issued ->
                    _state.update {
                        it.copy(
                            stage = VerifyEmailStage.ENTER_CODE,
                            maskedDestination = issued.destination,
                            code = "",
                            busy = false,
                        )
                    }
                    // The countdown starts only after the state shows ENTER_CODE, so its ticks
                    // update the screen that shows them.
                    countdown.start(issued.resendAfterSeconds)
                }
                .onFailure { failure ->
                    _state.update { it.copy(busy = false, message = failure.toAuthMessage()) }
                }
        }
    }

    /** Confirms the entered code; on success the flow finishes. */
    public fun submitCode() {
        val current = _state.value
        if (!current.canSubmitCode) return
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            // Uses the code captured when busy was set; edits made while the request runs are not
            // sent.
            repository.confirmEmail(current.code)
                .onSuccess {
                    countdown.stop()
                    _state.update { it.copy(busy = false, stage = VerifyEmailStage.DONE) }
                }
                .onFailure { failure ->
                    _state.update {
                        // A rejected code is cleared so the user types a fresh one instead of
                        // resubmitting the same digits.
                        it.copy(busy = false, code = "", message = failure.toAuthMessage())
                    }
                }
        }
    }

    /** Stops the resend countdown and returns to the email-send screen. */
    public fun back() {
        countdown.stop()
        _state.update {
            // resendInSeconds is reset to 0 so a later resend is not blocked by a stale countdown.
            it.copy(stage = VerifyEmailStage.SEND, code = "", message = null, resendInSeconds = 0)
        }
    }
}
