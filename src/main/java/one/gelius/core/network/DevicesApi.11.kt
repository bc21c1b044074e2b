package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.WarrantyDto

public class DevicesApi internal constructor(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    // Activates the device warranty: sends an authorized request, refreshes the session
    // once when the request is rejected, and maps the outcome to a Result.
    public suspend fun activateWarranty(deviceId: String): Result<WarrantyDto> = try {
        suspend fun send(token: String): HttpResponse =
            client.post("/api/v1/devices/$deviceId/warranty") {
                bearer(token)
            }

        // With no stored token nothing is sent, and the caller gets SessionExpired as a failure.
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val first = send(token)
        val response =
            if (first.status == HttpStatusCode.Unauthorized) {
                // Only one refresh is tried; a second 401 with the new token falls through to the
                // error mapping below.
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                send(refreshed)
            } else {
                first
            }
        if (response.status.isSuccess()) {
            Result.success(response.body<WarrantyDto>())
        } else {
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
        // Rethrown before the other handlers so coroutine cancellation still propagates instead of
        // being turned into a failed Result.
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
