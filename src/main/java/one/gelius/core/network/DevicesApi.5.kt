package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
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
import one.gelius.core.network.dto.RenameDeviceRequest

// Device endpoints. Authenticated calls carry the bearer and retry once on 401 after a refresh.
class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {

    /** PATCH /api/v1/devices/{id}. */
    suspend fun rename(deviceId: String, name: String): Result<DeviceDto> = try {
        // This is a local function so the retry resends the identical request, differing only in
        // the token.
        suspend fun patch(token: String): HttpResponse = client.patch("/api/v1/devices/$deviceId") {
            bearer(token)
            contentType(ContentType.Application.Json)
            setBody(RenameDeviceRequest(name))
        }
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val first = patch(token)
        // Only one retry happens. A second 401 from the refreshed call falls through to the error
        // mapping below.
        val response = if (first.status == HttpStatusCode.Unauthorized) {
            // Passing the rejected token lets the session decide whether a refresh is still
            // needed. A null result means the session cannot be renewed.
            val fresh = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            patch(fresh)
        } else {
            first
        }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        Result.success(response.body<DeviceDto>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        // Both decode failure types map to the same Malformed error.
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    }
}
