/*
 * Fetches the localized news cards without any bearer token and returns them as a Result. Any
 * non-2xx status is thrown as an ApiException built from the response, and runCatchingApi wraps
 * the outcome.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import one.gelius.core.network.dto.NewsCardDto

private const val NEWS = "/api/v1/content/news"

/** Content reads. */
class ContentApi(private val client: HttpClient) {
    /** GET /api/v1/content/news?locale= */
    suspend fun news(locale: String): Result<List<NewsCardDto>> = runCatchingApi {
        // The locale goes in as a query parameter, so locale "ru" requests
        // /api/v1/content/news?locale=ru.
        val response = client.get(NEWS) { parameter("locale", locale) }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        response.body<List<NewsCardDto>>()
    }
}
