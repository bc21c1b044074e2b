package one.gelius.feature.auth

/** Immutable state of the email sign-in / registration flow. */
data class EmailAuthState(
    val mode: EmailAuthMode = EmailAuthMode.SIGN_IN,
    val email: String = "",
    val password: String = "",
    val displayName: String = "",
    val busy: Boolean = false,
    /** Which field is to blame and how. */
    val fieldError: Pair<EmailField, EmailMessage>? = null,
    val message: AuthMessage? = null,
    val done: Boolean = false,
    val remainingSteps: List<AuthStep> = emptyList(),
) {
    /**
     * Derived on every read from the current email, so it never goes stale after a copy.
     */
    val emailLooksValid: Boolean get() = isPlausibleEmail(email)

    /** Submit stays disabled until the form can plausibly succeed. */
    val canSubmit: Boolean get() = !busy && emailLooksValid && password.length >= MIN_PASSWORD_LENGTH

    companion object {
        /**
         * Same floor gates canSubmit; a five-character password keeps submit disabled.
         */
        const val MIN_PASSWORD_LENGTH = 6
    }
}
