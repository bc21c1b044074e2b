/*
 * Holds one immutable snapshot of the email-verification screen; each change is a copy, and the
 * derived flags decide which actions may start.
 */
package one.gelius.feature.auth

public data class VerifyEmailState(
    val stage: VerifyEmailStage = VerifyEmailStage.SEND,
    val email: String = "",
    val code: String = "",
    val maskedDestination: String = "",
    val busy: Boolean = false,
    val message: AuthMessage? = null,
    val resendInSeconds: Int = 0,
) {
    public val canSend: Boolean get() = !busy

    public val canSubmitCode: Boolean get() = !busy && code.length == CODE_LENGTH

    /**
     * Resending also waits for the countdown to reach zero, so 5 seconds left blocks it.
     */
    public val canResend: Boolean get() = !busy && resendInSeconds == 0

    public companion object {
        /** Number of digits in a confirmation code. */
        public const val CODE_LENGTH: Int = 6
    }
}
