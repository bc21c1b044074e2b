package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** The JSON configuration used on the wire: unknown keys are ignored, null values are omitted. */
val GeliusJson: Json = Json {
    // Fields the server adds later are skipped instead of failing decoding.
    ignoreUnknownKeys = true
    // Null properties are left out of encoded bodies, and missing keys decode as null.
    explicitNulls = false
    encodeDefaults = true
    isLenient = false
}

/**
 * Creates the shared [HttpClient] on the given [engine]. Extra setup goes in [configure],
 * which runs after the default configuration.
 */
fun createHttpClient(
    engine: HttpClientEngine,
    config: ApiConfig,
    configure: HttpClientConfig<*>.() -> Unit = {},
): HttpClient = HttpClient(engine) {
    // Non-2xx responses are handled by the caller instead of being thrown.
    expectSuccess = false
    install(ContentNegotiation) {
        json(GeliusJson)
        // Error responses come as application/problem+json, so the same Json is registered for it;
        // without it those bodies could not be decoded.
        json(GeliusJson, ContentType("application", "problem+json"))
    }
    install(HttpTimeout) {
        requestTimeoutMillis = 30_000
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
    }
    defaultRequest {
        url {
            // The base URL is built only from protocol and host, so the endpoint paths supply the
            // rest.
            takeFrom("${config.protocol.name}://${config.host}")
            protocol = config.protocol
            // With no port, the protocol's default applies, for example 443 for https.
            config.port?.let { port = it }
        }
        header(HttpHeaders.Accept, "application/json")
        header("X-App-Version", config.appVersion)
        header("X-App-Platform", config.platform)
    }
    // This runs last, so configure can override any default above, including timeouts and headers.
    configure()
}
