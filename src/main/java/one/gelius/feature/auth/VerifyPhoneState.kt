/*
 * Immutable screen snapshot that the controller replaces through copy; the derived flags gate each
 * action.
 */
package one.gelius.feature.auth

internal data class VerifyPhoneState(
    val stage: VerifyPhoneStage = VerifyPhoneStage.ENTER_NUMBER,
    val phone: String = "",
    val country: String = "UA",
    val national: String = "",
    val code: String = "",
    val maskedDestination: String = "",
    val busy: Boolean = false,
    val message: AuthMessage? = null,
    val resendInSeconds: Int = 0,
) {
    val canSubmitPhone: Boolean get() = !busy && phone.length >= MIN_PHONE_LENGTH
    val canSubmitCode: Boolean get() = !busy && code.length == CODE_LENGTH
    /**
     * Resending is allowed only when the countdown reads zero, whether it has finished or was
     * never started.
     */
    val canResend: Boolean get() = !busy && resendInSeconds == 0

    companion object {
        const val CODE_LENGTH = 6
        const val MIN_PHONE_LENGTH = 7
    }
}
