package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import one.gelius.core.network.dto.NewsCardDto

private const val NEWS = "/api/v1/content/news"

/** Content reads. */
class ContentApi(private val client: HttpClient) {
    /** GET /api/v1/content/news?locale= */
    suspend fun news(locale: String): Result<List<NewsCardDto>> = request {
        // The leading slash makes this path resolve against the host set by defaultRequest, so
        // only the path and query go here.
        client.get(NEWS) { parameter("locale", locale) }
            .bodyOrApiError<List<NewsCardDto>>()
    }
}
