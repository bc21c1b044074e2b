package one.gelius.feature.auth

/**
 * Only Token leads to a repository call; the other two results end the attempt locally.
 */
sealed interface SocialSignInResult {
    /**
     * @param fullName Only filled for Apple sign-in; blank otherwise.
     */
    data class Token(val idToken: String, val fullName: String = "") : SocialSignInResult

    /** The user dismissed the provider sheet. Not an error — say nothing. */
    data object Cancelled : SocialSignInResult

    /** Local or provider failure; the UI still shows the generic unexpected-error message. */
    data class Failed(val reason: String) : SocialSignInResult
}
