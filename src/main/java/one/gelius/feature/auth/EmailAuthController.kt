package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Состояние и сценарий входа/регистрации через email+пароль.
 *
 * Контроллер хранит поля формы и состояние вызова: `email`,
 * `password`, `displayName`, а также `busy` / `message` / `done`.
 * После успешного входа или регистрации `done` становится `true`.
 * Никаких human-readable сообщений контроллер не генерирует сам:
 * `message` — это [AuthMessage] (см. [toMessage]), перевод в текст
 * делает экран.
 */
class EmailAuthController(
    private val repository: AuthRepository,
    private val scope: CoroutineScope,
) {

    private val _state = MutableStateFlow(EmailAuthState())
    val state: StateFlow<EmailAuthState> = _state.asStateFlow()

    fun onEmailChanged(value: String) {
        _state.update {
            it.copy(
                email = value,
                fieldError = if (it.fieldError?.first == EmailField.EMAIL) null else it.fieldError,
                message = null,
            )
        }
    }

    fun onPasswordChanged(value: String) {
        _state.update {
            it.copy(
                password = value,
                fieldError = if (it.fieldError?.first == EmailField.PASSWORD) null else it.fieldError,
                message = null,
            )
        }
    }

    fun onDisplayNameChanged(value: String) {
        // Name edits don't clear errors or messages, because validate never checks this field.
        _state.update { it.copy(displayName = value) }
    }

    /**
     * Переключает режим «войти ↔ зарегистрироваться», сохраняя
     * введённые email и пароль.
     */
    fun switchTo(mode: EmailAuthMode) {
        // Errors from the old mode no longer apply, so they are cleared together with the mode.
        _state.update { it.copy(mode = mode, fieldError = null, message = null) }
    }

    fun submit() {
        val current = _state.value
        // Запрос уже идёт — повторный вызов игнорируется без валидации.
        if (current.busy) return

        // Invalid input stops here with no network call; busy stays false, so the user can fix the
        // field and submit again.
        validate(current)?.let { (field, message) ->
            _state.update { it.copy(fieldError = field to message) }
            return
        }

        val acquired = current.copy(busy = true, fieldError = null, message = null)
        // Another submit may have changed the state since it was read; if the swap fails, this
        // call gives up, so only one request is ever in flight.
        if (!_state.compareAndSet(current, acquired)) return

        scope.launch {
            // The request uses the snapshot read at submit time; edits made while busy don't
            // change what is sent.
            when (
                val outcome = when (current.mode) {
                    EmailAuthMode.SIGN_IN -> repository.signIn(
                        email = current.email.trim(),
                        password = current.password,
                    )
                    EmailAuthMode.REGISTER -> repository.register(
                        email = current.email.trim(),
                        password = current.password,
                        displayName = current.displayName.trim(),
                    )
                }
            ) {
                is AuthOutcome.Success -> {
                    // Any message or field error set while the request ran is kept; only busy,
                    // done and remainingSteps change.
                    _state.update {
                        it.copy(
                            busy = false,
                            done = true,
                            remainingSteps = outcome.remainingSteps,
                        )
                    }
                }

                is AuthOutcome.Failure -> {
                    _state.update { onFailure(it, outcome) }
                }
            }
        }
    }

    /**
     * Сбрасывает показанное сообщение о результате.
     */
    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    /**
     * Проверяет собранные поля до похода на сеть. Возвращает пару
     * «какое поле / какая ошибка», самую раннюю по порядку формы.
     */
    private fun validate(current: EmailAuthState): Pair<EmailField, EmailMessage>? = when {
        !current.emailLooksValid -> EmailField.EMAIL to EmailMessage.EMAIL_LOOKS_WRONG
        // Length counts characters without trimming, so spaces count toward the six.
        current.password.length < MIN_PASSWORD_LENGTH -> EmailField.PASSWORD to EmailMessage.PASSWORD_TOO_SHORT
        else -> null
    }

    private fun onFailure(
        current: EmailAuthState,
        outcome: AuthOutcome.Failure,
    ): EmailAuthState {
        // The screen turns the message into text; the controller compares only AuthMessage values.
        val message = outcome.error.toMessage()
        // При неверных учётных данных пароль стирается; если email уже
        // зарегистрирован — экран переключается на вход.
        val wrongCredentials = message == AuthMessage.WRONG_EMAIL_OR_PASSWORD
        val emailTaken = message == AuthMessage.EMAIL_ALREADY_REGISTERED
        // Email and displayName are kept on failure; only busy is cleared, so the form stays
        // editable and can be resent.
        return current.copy(
            busy = false,
            message = message,
            password = if (wrongCredentials) "" else current.password,
            mode = if (emailTaken) EmailAuthMode.SIGN_IN else current.mode,
        )
    }

    private companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }
}

/**
 * Грубая проверка формы email (`имя@домен`): без пробелов, ровно одна
 * `@` не в начале строки, в домене есть точка не в начале и не в конце.
 */
fun isPlausibleEmail(value: String): Boolean {
    val trimmed = value.trim()
    if (trimmed.length < MIN_EMAIL_LENGTH) return false
    if (trimmed.any { it.isWhitespace() }) return false
    val atIndex = trimmed.indexOf('@')
    if (atIndex <= 0 || atIndex != trimmed.lastIndexOf('@')) return false
    val domain = trimmed.substring(atIndex + 1)
    val dot = domain.lastIndexOf('.')
    return dot > 0 && dot < domain.length - 1
}

private const val MIN_EMAIL_LENGTH = 5
