package one.gelius.feature.auth

/** State of the password-reset flow. */
data class PasswordResetState(
    val stage: PasswordResetStage = PasswordResetStage.ENTER_EMAIL,
    val email: String = "",
    /** The 6-digit code, digits only. */
    val code: String = "",
    /** The new password. */
    val password: String = "",
    /** The masked destination the code was sent to. */
    val maskedDestination: String = "",
    val busy: Boolean = false,
    val message: AuthMessage? = null,
    /** Seconds left before a new code can be requested. */
    val resendInSeconds: Int = 0,
) {
    /** Sending a reset for a well-formed address is allowed. */
    val canRequest get() = !busy && isPlausibleEmail(email)

    /** The 6-digit code and a new password of at least six characters. */
    val canReset get() = !busy && code.length == CODE_LENGTH && password.length >= 6

    /** Re-sending is available only once the countdown has run out. */
    val canResend get() = !busy && resendInSeconds == 0

    /**
     * CODE_LENGTH is checked only against the code's length, so digit-only content relies on the
     * input filtering; canReset needs exactly six characters, and a seventh blocks it.
     */
    companion object {
        /** Digits in the reset code. */
        const val CODE_LENGTH = 6
    }
}
