package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.DeviceDto

/**
 * Авторизованные вызовы `/api/v1/devices`: Bearer-токен ставится на каждый запрос,
 * при первом 401 — один refresh и повтор запроса.
 */
class DevicesApi internal constructor(
    private val client: HttpClient,
    private val session: SessionManager,
) {

    /** Список устройств. */
    suspend fun list(): Result<List<DeviceDto>> = try {
        // With no stored token, SessionExpired is returned without any request.
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.get("/api/v1/devices") { bearer(first) }
        val devices = when {
            // 2xx → тело как List<DeviceDto>.
            response.status.isSuccess() -> response.body<List<DeviceDto>>()
            // 401 → один refresh; нет нового токена → SessionExpired.
            response.status == HttpStatusCode.Unauthorized -> {
                // The rejected token is passed so refresh can tell which token failed. Only one
                // retry is made, so a second 401 becomes an error through toApiError.
                val token = session.refresh(failedToken = first)
                    ?: throw ApiException(ApiError.SessionExpired)
                val retry = client.get("/api/v1/devices") { bearer(token) }
                if (retry.status.isSuccess()) retry.body<List<DeviceDto>>()
                else throw ApiException(retry.toApiError())
            }
            else -> throw ApiException(response.toApiError())
        }
        Result.success(devices)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of turning into a failed Result.
        throw e
    } catch (e: ApiException) {
        // Already classified, so it is returned as is rather than wrapped again.
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        // Both decoding failure types map to Malformed; exception types not listed here are not
        // caught.
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    }

    /** Отзыв устройства; 404 считается успехом. */
    suspend fun revoke(deviceId: String): Result<Unit> = runCatching {
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.delete("/api/v1/devices/$deviceId") { bearer(first) }
        when {
            // A 404 means the device is already gone, so revoking twice still succeeds.
            response.status == HttpStatusCode.NotFound -> Unit  // устройства уже нет
            response.status.isSuccess() -> Unit
            response.status == HttpStatusCode.Unauthorized -> {
                val token = session.refresh(failedToken = first)
                    ?: throw ApiException(ApiError.SessionExpired)
                val retry = client.delete("/api/v1/devices/$deviceId") { bearer(token) }
                // The retry also accepts 404, matching the first attempt.
                if (!retry.status.isSuccess() && retry.status != HttpStatusCode.NotFound) {
                    throw ApiException(retry.toApiError())
                }
            }
            else -> throw ApiException(response.toApiError())
        }
    }.recoverAsApiException()
}
