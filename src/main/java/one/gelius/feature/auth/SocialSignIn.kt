package one.gelius.feature.auth

/**
 * Everything device-native about social sign-in: the provider UI and reading
 * the identity token out of the result.
 */
interface SocialSignIn {
    /** Whether this provider can be used in the current build. */
    fun isAvailable(provider: SocialProvider): Boolean

    /** Suspends until the provider returns a token, the user cancels, or it fails. */
    suspend fun requestIdToken(provider: SocialProvider): SocialSignInResult
}
