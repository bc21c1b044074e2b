/*
 * Holds the phone-attach screen in one StateFlow of VerifyPhoneState. Input handlers rewrite it in
 * place. requestCode and submitCode mark it busy and then call the repository on the given scope.
 * A successful request moves to ENTER_CODE and starts the resend countdown, whose ticks write
 * resendInSeconds. A successful confirmation stops it and moves to DONE.
 */
package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import one.gelius.core.network.asApiError

/**
 * State holder for the phone-attach flow: typing the number, entering the
 * six-digit code and confirming it.
 */
internal class VerifyPhoneController(
    private val repository: AuthRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(
        VerifyPhoneState(country = countryOf(repository.region).iso),
    )
    val state: StateFlow<VerifyPhoneState> = _state.asStateFlow()

    /**
     * Each seconds value the countdown reports is copied into resendInSeconds, so the timer is
     * read only from state.
     */
    private val countdown = ResendCountdown(scope) { seconds ->
        _state.update { it.copy(resendInSeconds = seconds) }
    }

    fun onPhoneChanged(value: String) = _state.update {
        // Parses the input under the selected country, then takes phone, country and national from
        // the parse result and clears any message.
        it.withNumber(PhoneNumber.read(value, countryOf(it.country))).copy(message = null)
    }

    fun onCountryChanged(iso: String) = _state.update {
        // Re-parses the stored national part under the new country, so the full number is rebuilt
        // without retyping.
        it.withNumber(PhoneNumber.read(it.national, countryOf(iso))).copy(message = null)
    }

    fun onCodeChanged(value: String) {
        // Keeps only digits, at most six, e.g. "12-34 567" becomes "123456".
        val digits = value.filter { it.isDigit() }.take(VerifyPhoneState.CODE_LENGTH)
        _state.update { it.copy(code = digits, message = null) }
    }

    fun requestCode() {
        val current = _state.value
        if (!current.canSubmitPhone) return
        // The busy state is swapped in only if nothing changed since the check, so a second tap or
        // a concurrent update makes this return without starting a request.
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            repository.requestPhoneAttachCode(current.phone)
                .onSuccess { issued ->
                    _state.update {
                        it.copy(
                            stage = VerifyPhoneStage.ENTER_CODE,
                            code = "",
                            maskedDestination = issued.destination,
                            busy = false,
                        )
                    }
                    // The countdown starts after the stage switch and uses the delay from the
                    // server response.
                    countdown.start(issued.resendAfterSeconds)
                }
                .onFailure { error ->
                    _state.update { it.copy(busy = false, message = error.toAuthMessage()) }
                }
        }
    }

    fun submitCode() {
        val current = _state.value
        if (!current.canSubmitCode) return
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            repository.confirmPhone(current.phone, current.code)
                .onSuccess {
                    countdown.stop()
                    _state.update { it.copy(stage = VerifyPhoneStage.DONE, busy = false) }
                }
                .onFailure { error ->
                    _state.update {
                        // A rejected code is cleared, so canSubmitCode stays false until six new
                        // digits are typed.
                        it.copy(code = "", busy = false, message = error.toAuthMessage())
                    }
                }
        }
    }

    fun editNumber() {
        // Stopping first keeps a running countdown from writing over the reset to zero.
        countdown.stop()
        _state.update {
            it.copy(
                stage = VerifyPhoneStage.ENTER_NUMBER,
                code = "",
                message = null,
                resendInSeconds = 0,
            )
        }
    }

    fun dismissMessage() = _state.update { it.copy(message = null) }

}

/** Maps a failure to a user-facing message, falling back to UNEXPECTED. */
fun Throwable.toAuthMessage(): AuthMessage = asApiError()?.toMessage() ?: AuthMessage.UNEXPECTED

internal fun VerifyPhoneState.withNumber(number: PhoneNumber): VerifyPhoneState =
    copy(phone = number.e164, country = number.country.iso, national = number.national)
