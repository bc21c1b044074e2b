package one.gelius.core.network

/**
 * Every accounts endpoint path is built from this prefix.
 */
private const val BASE = "/api/v1/accounts"
