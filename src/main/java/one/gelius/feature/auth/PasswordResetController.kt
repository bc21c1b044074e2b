/*
 * Holds the password-reset form in one StateFlow that the UI observes. The input handlers rewrite
 * single fields and clear any message. requestCode and submit each check a readiness flag, then
 * use compareAndSet to mark the state busy, then launch a repository call in scope and fold its
 * result into a new stage or a message. A successful request moves to ENTER_CODE and starts a
 * ResendCountdown, which feeds its remaining seconds into resendInSeconds. A successful reset, or
 * editEmail, stops that countdown.
 */
package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import one.gelius.core.network.ApiError
import one.gelius.core.network.asApiError

/**
 * Drives the password-reset flow: email, a six-digit code, then a new password.
 */
class PasswordResetController(
    private val repository: AuthRepository,
    private val scope: CoroutineScope,
    initialEmail: String = "",
) {
    /**
     * Only the initial email is trimmed here; typed edits are stored raw and trimmed when sent.
     */
    private val _state = MutableStateFlow(PasswordResetState(email = initialEmail.trim()))
    val state: StateFlow<PasswordResetState> = _state.asStateFlow()

    /**
     * Each tick's seconds value is converted to Int and written into the shared state.
     */
    private val countdown = ResendCountdown(scope) { seconds ->
        _state.update { it.copy(resendInSeconds = seconds.toInt()) }
    }

    fun onEmailChanged(value: String) = _state.update { it.copy(email = value, message = null) }

    fun onCodeChanged(value: String) = _state.update {
        // Keeps only digits and at most six of them, e.g. "12-34 567" becomes "123456".
        it.copy(code = value.filter(Char::isDigit).take(6), message = null)
    }

    fun onPasswordChanged(value: String) = _state.update { it.copy(password = value, message = null) }

    fun requestCode() {
        val snapshot = _state.value
        // On the code screen a press means resend, so canResend gates it; on other stages
        // canRequest does.
        val canIssue = if (snapshot.stage == PasswordResetStage.ENTER_CODE) {
            snapshot.canResend
        } else {
            snapshot.canRequest
        }
        // compareAndSet against the value read above fails if the state changed in between, so of
        // two racing presses only one flips busy and launches a request.
        if (!canIssue || !_state.compareAndSet(snapshot, snapshot.copy(busy = true, message = null))) return
        scope.launch {
            // Sends the email captured in the snapshot, not whatever is typed by the time the call
            // runs.
            repository.requestPasswordReset(snapshot.email.trim()).fold(
                onSuccess = { reset ->
                    _state.update {
                        // A fresh code is expected, so any old digits are cleared.
                        it.copy(
                            stage = PasswordResetStage.ENTER_CODE,
                            busy = false,
                            code = "",
                            maskedDestination = reset.destination,
                        )
                    }
                    countdown.start(reset.resendAfterSeconds)
                },
                onFailure = { error ->
                    _state.update { it.copy(busy = false, message = error.toAuthMessage()) }
                },
            )
        }
    }

    fun submit() {
        val snapshot = _state.value
        // This uses the same read-check-compareAndSet guard as requestCode, so only one reset is
        // in flight.
        if (!snapshot.canReset || !_state.compareAndSet(snapshot, snapshot.copy(busy = true, message = null))) return
        scope.launch {
            repository.resetPassword(
                email = snapshot.email.trim(),
                code = snapshot.code,
                newPassword = snapshot.password,
            ).fold(
                onSuccess = {
                    countdown.stop()
                    _state.update {
                        // The code and password are cleared once the reset succeeds.
                        it.copy(
                            stage = PasswordResetStage.DONE,
                            busy = false,
                            code = "",
                            password = "",
                        )
                    }
                },
                onFailure = { error ->
                    _state.update {
                        // Only a server "invalid_code" error wipes the code for retyping; other
                        // failures keep it so the user can retry.
                        it.copy(
                            busy = false,
                            message = error.toAuthMessage(),
                            code = if (error.isWrongCode()) "" else it.code,
                        )
                    }
                },
            )
        }
    }

    fun editEmail() {
        // Stopped before the state reset so no pending tick restores a nonzero resendInSeconds.
        countdown.stop()
        _state.update {
            it.copy(
                stage = PasswordResetStage.ENTER_EMAIL,
                code = "",
                password = "",
                message = null,
                resendInSeconds = 0,
            )
        }
    }

    /**
     * Errors that do not map to ApiError.Http give null here, and so false.
     */
    private fun Throwable.isWrongCode(): Boolean =
        (asApiError() as? ApiError.Http)?.code == "invalid_code"
}
