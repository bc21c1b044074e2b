/*
 * Holds a session's two tokens and the access token's expiry time.
 */
package one.gelius.core.storage

data class StoredSession(
    val accessToken: String,
    val refreshToken: String,
    /** Epoch millis. */
    val accessExpiresAtMillis: Long,
)
