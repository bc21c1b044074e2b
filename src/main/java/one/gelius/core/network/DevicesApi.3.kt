package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.serialization.SerializationException

import one.gelius.core.network.dto.BindDeviceRequest
import one.gelius.core.network.dto.DeviceDto

/**
 * Device endpoints. Calls carry the session's access token and are sent once more
 * after refreshing the session when the token is rejected.
 */
class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    private suspend inline fun <reified T> send(
        block: HttpRequestBuilder.(token: String) -> Unit,
    ): Result<T> =
        try {
            // Two attempts at most: the original call and, if the access token
            // was rejected, a single retry with the refreshed token.
            val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            // prepareRequest plus execute keeps the response unread until its status is checked.
            var response = client.prepareRequest { block(this, first) }.execute()
            if (response.status == HttpStatusCode.Unauthorized) {
                // Refresh is passed the token that was rejected; a null result means the session
                // can't be renewed and the call fails as SessionExpired without a second request.
                val fresh = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
                // The block runs again from scratch with the new token, so it must rebuild the
                // whole request each time.
                response = client.prepareRequest { block(this, fresh) }.execute()
            }
            if (response.status.isSuccess()) {
                // Body decoding happens inside the try, so a payload that doesn't match T ends up
                // as Malformed rather than escaping.
                Result.success(response.body<T>())
            } else {
                throw ApiException(response.toApiError())
            }
        } catch (error: CancellationException) {
            // Rethrown before the other handlers so coroutine cancellation is never turned into a
            // failed Result and keeps propagating to the caller.
            throw error
        } catch (e: ApiException) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(ApiException(ApiError.Network(e)))
        } catch (e: SerializationException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        } catch (e: ContentConvertException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        }

    suspend fun bind(
        serialNumber: String,
        modelCode: String,
        name: String,
    ): Result<DeviceDto> =
        send {
            url("/api/v1/devices")
            bearer(it)
            contentType(ContentType.Application.Json)
            setBody(BindDeviceRequest(serialNumber, modelCode, name))
            method = HttpMethod.Post
        }

}
