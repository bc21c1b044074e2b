package one.gelius.feature.auth

/**
 * Состояние экрана входа/регистрации по телефону: стадия, значения полей, сообщение об ошибке и обратный
 * отсчёт до повторной отправки кода. Неизменяемый снимок, который заменяется целиком.
 */
data class PhoneSignInState(
    val stage: PhoneSignInStage = PhoneSignInStage.ENTER_NUMBER,
    /** Номер в E.164, отправляется бэкенду. См. [national] о том, почему поле хранится в двух видах. */
    val phone: String = "",
    val country: String = "UA",
    /**
     * Цифры, как их набрал пользователь, без префикса страны. Из них номер перечитывается
     * при смене страны.
     */
    val national: String = "",
    val code: String = "",
    /** Куда отправлен код — строка с маской, приходит от бэкенда; для подписи на экране ввода кода. */
    val maskedDestination: String = "",
    val busy: Boolean = false,
    val message: AuthMessage? = null,
    /** Секунды до разрешения повторной отправки; 0 — кнопка активна. */
    val resendInSeconds: Int = 0,
    /** Шаги онбординга, оставшиеся после входа. */
    val remainingSteps: List<AuthStep> = emptyList(),
) {
    /** Номер можно отправить, когда нет активного запроса и он не короче минимальной длины. */
    val canSubmitPhone: Boolean
        get() = !busy && phone.length >= MIN_PHONE_LENGTH

    /** Код принимаем только в полной длине. */
    val canSubmitCode: Boolean
        get() = !busy && code.length == CODE_LENGTH

    /** Повторно отправить код можно, когда таймер кулдауна истёк и нет активного запроса. */
    val canResend: Boolean
        get() = !busy && resendInSeconds == 0

    /**
     * These are private copies. CODE_LENGTH must match the controller's value. MIN_PHONE_LENGTH is
     * compared with the whole E.164 string, any leading '+' included. For example, "+123456" has
     * length 7, so it passes.
     */
    private companion object {
        /** Минимальная длина номера в E.164. */
        const val MIN_PHONE_LENGTH = 7

        /** Длина кода подтверждения. */
        const val CODE_LENGTH = 6
    }
}
