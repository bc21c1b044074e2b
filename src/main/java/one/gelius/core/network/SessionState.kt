package one.gelius.core.network

/**
 * Observers should treat Unknown as pending, not as signed out.
 */
sealed interface SessionState {
    /** Persisted session not read yet. */
    data object Unknown : SessionState

    /**
     * Holds only the access token; the refresh token stays in storage.
     */
    data class SignedIn(val accessToken: String) : SessionState

    data object SignedOut : SessionState
}
