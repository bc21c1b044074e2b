package one.gelius.feature.auth

/** Where the email-verification flow currently is. */
public enum class VerifyEmailStage {
    /** Ready to send the confirmation code to the account's email. */
    SEND,

    /** Waiting for the emailed code to be entered. */
    ENTER_CODE,

    /** The address is verified; the flow can finish. */
    DONE,
}
