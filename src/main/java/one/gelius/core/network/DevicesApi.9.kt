package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonElement
import one.gelius.core.network.dto.DeviceSettingsDto
import one.gelius.core.network.dto.UpdateSettingsRequest

// Members used here but declared elsewhere in the class:
//   private fun HttpRequestBuilder.bearer(token: String)
class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    // Sends the new values together with the revision they are based on. The request carries a
    // Bearer token; on 401 it is sent once more with a refreshed token.
    suspend fun updateSettings(
        deviceId: String,
        values: Map<String, JsonElement>,
        expectedRevision: Int? = null,
    ): Result<DeviceSettingsDto> =
        call {
            // The whole request is built inside this lambda so that a retry after 401 rebuilds it
            // with the refreshed token rather than resending the old one.
            session.sendAuthorized { token ->
                client.put("/api/v1/devices/$deviceId/settings") {
                    bearer(token)
                    // The JSON content type tells the client to serialize the request object.
                    contentType(ContentType.Application.Json)
                    // A null expectedRevision is passed through as is; the revision lets the
                    // server reject values based on stale settings.
                    setBody(UpdateSettingsRequest(values, expectedRevision))
                }
            }
        }

}
