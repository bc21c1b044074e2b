package one.gelius.feature.auth

/**
 * Used wherever no platform SDK is wired: every provider is reported as
 * unavailable and every request fails.
 */
object UnavailableSocialSignIn : SocialSignIn {
    /**
     * Reporting false lets the UI hide the buttons; if requestIdToken is called anyway, it still
     * ends in Failed, never a thrown exception.
     */
    override fun isAvailable(provider: SocialProvider): Boolean = false
    override suspend fun requestIdToken(provider: SocialProvider): SocialSignInResult =
        SocialSignInResult.Failed("$provider sign-in is not configured in this build.")
}
