package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.DeviceDto

class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    /**
     * Failures come back as Result.failure wrapping ApiException, never thrown, except
     * cancellation.
     */
    suspend fun get(deviceId: String): Result<DeviceDto> = try {
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.get("/api/v1/devices/$deviceId") { bearer(token) }
        // Retry once with a refreshed token when the server rejects the current one.
        val result = if (response.status == HttpStatusCode.Unauthorized) {
            // Passing the rejected token lets the session tell whether another caller already
            // refreshed it. Null means the session cannot be renewed.
            val refreshed = session.refresh(staleToken = token)
                ?: throw ApiException(ApiError.SessionExpired)
            // Only one retry: a second 401 falls through to toApiError like any other failure.
            client.get("/api/v1/devices/$deviceId") { bearer(refreshed) }
        } else {
            response
        }
        if (result.status.isSuccess()) Result.success(result.body<DeviceDto>())
        else throw ApiException(result.toApiError())
    } catch (e: CancellationException) {
        // Rethrown before the broader handlers so coroutine cancellation is never turned into a
        // Result.failure value.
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
