package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

/**
 * Devices API client (`/api/v1/devices`). It sends the Bearer token explicitly and
 * handles the 401 → [SessionManager.refresh] → retry handshake.
 */
class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    /** Releases the device on the server; retries once with a refreshed token on 401. */
    suspend fun release(deviceId: String): Result<Unit> = try {
        suspend fun send(token: String) = client.delete("/api/v1/devices/$deviceId") {
            bearer(token)
        }

        // With no access token, no request is sent at all.
        val initialAccess = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        var response = send(initialAccess)
        if (response.status == HttpStatusCode.Unauthorized) {
            // Refresh is keyed to the token that just failed; a null result means the session
            // cannot be renewed and ends as SessionExpired. Only one retry is made, so a second
            // 401 falls through as an error.
            val refreshed = session.refresh(initialAccess) ?: throw ApiException(ApiError.SessionExpired)
            response = send(refreshed)
        }
        if (!response.status.isSuccess()) {
            throw ApiException(response.toApiError())
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead of
        // returning a failed Result.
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
