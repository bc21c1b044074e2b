package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.WarrantyDto

// This file shows part 9 of 11 of the DevicesApi class. This part covers the
// warranty request: it sends an authorized call, refreshes the token when the
// server rejects it, and maps failures to results.
// Used here, declared in other parts:
//   private fun HttpRequestBuilder.bearer(token: String)
class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {

    suspend fun warranty(): Result<List<WarrantyDto>> {
        suspend fun fetch(token: String): HttpResponse =
            client.get("/api/v1/devices/warranty") {
                bearer(token)
            }
        return try {
            // No stored token means no request is sent at all.
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            var resp = fetch(token)
            // Retry once with a refreshed token.
            if (resp.status == HttpStatusCode.Unauthorized) {
                // The rejected token is passed so the session can refresh against it; a null
                // result means no new token, reported as an expired session.
                val fresh = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                // The retry happens once only: a second 401 is not refreshed again and falls
                // through to the error mapping.
                resp = fetch(fresh)
            }
            if (resp.status.isSuccess()) {
                Result.success(resp.body<List<WarrantyDto>>())
            } else {
                Result.failure(ApiException(toApiError(resp)))
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate rather than turn into a failed Result, so this
            // clause is checked before the broader ones below.
            throw e
        } catch (e: ApiException) {
            Result.failure(e)
        } catch (e: java.io.IOException) {
            Result.failure(ApiException(ApiError.Network(e)))
        } catch (e: SerializationException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        } catch (e: ContentConvertException) {
            // Body conversion can fail with either exception type, and both map to a malformed
            // response.
            Result.failure(ApiException(ApiError.Malformed(e)))
        }
    }
}
