package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.network.dto.DeviceReportRequest

// The report call posts a device report with the session token, refreshes the
// token once when the server answers unauthorized, and maps failures to Result.
internal class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {

    /** POST /api/v1/devices/{deviceId}/report. Возвращает обновлённое [DeviceDto]. */
    suspend fun report(
        deviceId: String,
        firmwareVersion: String,
        batteryPercent: Int?,
    ): Result<DeviceDto> = try {
        // With no token, the request is never sent and the failure is SessionExpired.
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val first = sendReport(token, deviceId, firmwareVersion, batteryPercent)
        // Any status other than 401 on the first call is used as is, without a retry.
        val response = if (first.status == HttpStatusCode.Unauthorized) {
            // Refreshes only once, keyed by the token that was rejected; if the retry also gets
            // 401 it is mapped through toApiError rather than refreshed again.
            val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            sendReport(refreshed, deviceId, firmwareVersion, batteryPercent)
        } else {
            first
        }
        if (response.status.isSuccess()) {
            // body() can throw SerializationException or ContentConvertException here; both are
            // mapped to Malformed below.
            Result.success(response.body<DeviceDto>())
        } else {
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not turned into a Result.failure;
        // kotlinx.coroutines.CancellationException is a typealias of this java.util.concurrent
        // class.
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

    private suspend fun sendReport(
        token: String,
        deviceId: String,
        firmwareVersion: String,
        batteryPercent: Int?,
    ): HttpResponse = client.post {
        // deviceId is put into the path without encoding, so a slash in it changes the route.
        url("/api/v1/devices/$deviceId/report")
        bearer(token)
        contentType(ContentType.Application.Json)
        setBody(DeviceReportRequest(firmwareVersion, batteryPercent))
    }
}
