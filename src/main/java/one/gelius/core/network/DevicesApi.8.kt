package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.DeviceSettingsDto
import java.io.IOException
import java.util.concurrent.CancellationException

/** Device endpoints, called with the session's bearer token. */
class DevicesApi(private val client: HttpClient, private val session: SessionManager) {

    /** Fetch `deviceId`'s settings. On a 401 the session is refreshed once and the
     *  request is retried; failures are returned as [ApiException]. */
    suspend fun settings(deviceId: String): Result<DeviceSettingsDto> = try {
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        // One request builder so the retry sends the identical call with only the token swapped.
        val get: suspend (String) -> HttpResponse = { t ->
            client.get("/api/v1/devices/$deviceId/settings") { bearer(t) }
        }
        var response = get(token)
        // Only one retry: a second 401 after refresh falls through to toApiError below.
        if (response.status == HttpStatusCode.Unauthorized) {
            // A null refresh means the session cannot be renewed, reported the same as having no
            // token.
            val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            response = get(refreshed)
        }
        if (response.status.isSuccess()) Result.success(response.body<DeviceSettingsDto>())
        else throw ApiException(response.toApiError())
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates; catching it as a failure would
        // leave a cancelled caller running.
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        // Ktor may wrap decoding errors in this type, so both map to Malformed.
        Result.failure(ApiException(ApiError.Malformed(e)))
    }
}
