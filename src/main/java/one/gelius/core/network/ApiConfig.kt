package one.gelius.core.network

import io.ktor.http.URLProtocol

/**
 * The backend endpoint: [host], [protocol] and an optional [port], along with the app's version and
 * platform.
 */
data class ApiConfig(
    val host: String,
    val protocol: URLProtocol = URLProtocol.HTTPS,
    val port: Int? = null,
    /** "" while unversioned. */
    val appVersion: String = "",
    /** Defaults to "android". */
    val platform: String = "android",
)
