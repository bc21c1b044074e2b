package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Платформенно независимое состояние входа по номеру телефона. Контроллер работает в переданном
 * [CoroutineScope] и не зависит от жизненного цикла платформы.
 */
class PhoneSignInController(
    private val repository: AuthRepository,
    private val scope: CoroutineScope,
) {
    /**
     * The initial country comes from the repository region, so the first number is read under that
     * country until the user picks another.
     */
    private val _state = MutableStateFlow(PhoneSignInState(country = countryOf(repository.region).iso))

    /** Состояние формы; меняется неизменяемо — `MutableStateFlow.update`. */
    val state: StateFlow<PhoneSignInState> = _state.asStateFlow()

    private val countdown =
        ResendCountdown(scope) { seconds -> _state.update { it.copy(resendInSeconds = seconds.toInt()) } }

    /**
     * Ввод номера. Телефон хранится как E.164 (единое поле для бэкенда), а страна и как набрано —
     * отдельно, чтобы можно было перечитать поле после смены страны.
     */
    fun onPhoneChanged(value: String) =
        _state.update {
            it.withNumber(PhoneNumber.read(value, countryOf(it.country))).copy(message = null)
        }

    /** Пользователь сменил страну: набранная часть номера перечитывается под новую. */
    fun onCountryChanged(iso: String) =
        _state.update {
            // The digits already typed are kept and reread under the new country, so switching
            // countries does not make the user retype the number.
            it.withNumber(PhoneNumber.read(it.national, countryOf(iso))).copy(message = null)
        }

    /** Оставляет только цифры и обрезает до длины кода. */
    fun onCodeChanged(value: String) =
        _state.update { it.copy(code = value.filter(Char::isDigit).take(CODE_LENGTH), message = null) }

    /** Запрашивает код на введённый номер и по успеху переходит к вводу кода. */
    fun requestCode() {
        val current = _state.value
        if (!current.canSubmitPhone) return
        // The swap succeeds only if nothing changed since the read, so a second tap or a
        // concurrent edit cannot start a duplicate request. The request then uses this snapshot's
        // phone, not later edits.
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            repository
                .requestPhoneCode(current.phone)
                .onSuccess { issued ->
                    _state.update {
                        it.copy(
                            stage = PhoneSignInStage.ENTER_CODE,
                            maskedDestination = issued.destination,
                            code = "",
                            busy = false,
                        )
                    }
                    // Starts only after the stage is ENTER_CODE. Each tick writes resendInSeconds,
                    // which drives canResend.
                    countdown.start(issued.resendAfterSeconds)
                }.onFailure { failure ->
                    _state.update { it.copy(busy = false, message = failure.toAuthMessage()) }
                }
        }
    }

    /** Подтверждает введённый код и завершает вход. */
    fun submitCode() {
        val current = _state.value
        if (!current.canSubmitCode) return
        if (!_state.compareAndSet(current, current.copy(busy = true, message = null))) return
        scope.launch {
            when (val outcome = repository.signInWithPhoneCode(current.phone, current.code)) {
                is AuthOutcome.Success -> {
                    // The countdown is stopped before moving to DONE so its callback no longer
                    // writes resendInSeconds into the finished state.
                    countdown.stop()
                    _state.update {
                        it.copy(
                            stage = PhoneSignInStage.DONE,
                            busy = false,
                            remainingSteps = outcome.remainingSteps,
                        )
                    }
                }
                is AuthOutcome.Failure ->
                    // Неверный код: очищаем поле, чтобы можно было сразу ввести другой.
                    _state.update {
                        it.copy(
                            busy = false,
                            message = outcome.error.toMessage(),
                            code = "",
                        )
                    }
            }
        }
    }

    /** Возврат к вводу номера с очисткой кода и таймера повторной отправки. */
    fun editNumber() {
        // The countdown is stopped before resendInSeconds is reset to 0, so the timer and the
        // field agree and resend is available again.
        countdown.stop()
        _state.update { it.copy(stage = PhoneSignInStage.ENTER_NUMBER, code = "", resendInSeconds = 0, message = null) }
    }

    private companion object {
        /**
         * Must equal PhoneSignInState's CODE_LENGTH. onCodeChanged trims to this value, and
         * canSubmitCode needs exactly that length, so a mismatch would block code submission.
         */
        const val CODE_LENGTH = 6
    }
}

/** Кладёт страну, набранную часть и E.164 номера в один неизменяемый снимок. */
private fun PhoneSignInState.withNumber(number: PhoneNumber): PhoneSignInState =
    copy(country = number.country.iso, national = number.national, phone = number.e164)
