package one.gelius.core.network

/** Fresh credential pair with the access token's lifetime in seconds. */
data class RefreshedTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresInSeconds: Long,
)
