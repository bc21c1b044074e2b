/*
 * Posts a conversation to the chat endpoint with a bearer token from SessionManager and returns
 * the decoded reply as a Result. A missing token or a failed refresh yields SessionExpired, a
 * non-2xx status is mapped by toApiError, IO errors become Network and decoding errors become
 * Malformed, each wrapped in ApiException inside Result.failure.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import kotlinx.serialization.SerializationException
import java.io.IOException
import java.util.concurrent.CancellationException

private const val CHAT = "/api/v1/assistant/chat"

class AssistantApi(private val client: HttpClient, private val session: SessionManager) {

    suspend fun ask(request: AssistantRequest): Result<AssistantReplyDto> {
        // Executes a new POST on each call, so the single retry can carry the refreshed token with
        // the same body.
        suspend fun post(token: String): HttpResponse =
            client.preparePost(CHAT) {
                header(HttpHeaders.Authorization, "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.execute()

        return try {
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            var response = post(token)
            // Retry once with a refreshed token when the server rejects the current one.
            if (response.status == HttpStatusCode.Unauthorized) {
                // Refresh receives the rejected token, and null means there is no replacement. A
                // second 401 is not retried and reaches the status check below.
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                response = post(refreshed)
            }
            if (!response.status.isSuccess()) throw ApiException(response.toApiError())
            Result.success(response.body<AssistantReplyDto>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(ApiException(ApiError.Network(e)))
        } catch (e: SerializationException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        } catch (e: ContentConvertException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        }
    }
}
