package one.gelius.feature.auth

data class SocialAuthState(
    val pending: SocialProvider? = null, // button with an in-flight sign-in; disables the rest
    val message: AuthMessage? = null,
    val done: Boolean = false,
    val remainingSteps: List<AuthStep> = emptyList(),
) {
    /**
     * Derived from pending so that busy and the disabled buttons cannot drift apart.
     */
    val busy: Boolean get() = pending != null
}
