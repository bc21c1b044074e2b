package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import one.gelius.core.network.dto.DeviceProfileDto

class DevicesApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    suspend fun profiles(appVersion: String): Result<List<DeviceProfileDto>> = runApp {
        // Unauthenticated endpoint, so no bearer header and no refresh on 401.
        val response = client.get("/api/v1/protocols/profiles") { header("X-App-Version", appVersion) }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        response.body<List<DeviceProfileDto>>()
    }

    private fun HttpRequestBuilder.bearer(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
    }

    /**
     * Bearer call with one retry after a 401, using a refreshed token. If no token is
     * available or the refresh fails, the session is expired.
     */
    private suspend inline fun <reified T> authenticated(
        crossinline request: suspend (token: String) -> HttpResponse,
    ): Result<T> = runApp {
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val initial = request(first)
        val response = if (initial.status == HttpStatusCode.Unauthorized) {
            // The rejected token is handed to refresh, which lets the session tell it apart from a
            // newer one; a null result ends the call as SessionExpired rather than retrying again.
            val renewed = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
            // Only one retry: if the renewed token also gets a 401, it falls through to the status
            // check below and becomes a normal ApiException.
            request(renewed)
        } else {
            initial
        }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        response.body<T>()
    }

    /**
     * Same token-and-retry flow as authenticated, but the response body is never read, so it suits
     * calls whose success carries no payload.
     */
    private suspend inline fun authenticatedUnit(
        crossinline request: suspend (token: String) -> HttpResponse,
    ): Result<Unit> = runApp {
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val initial = request(first)
        val response = if (initial.status == HttpStatusCode.Unauthorized) {
            val renewed = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
            request(renewed)
        } else {
            initial
        }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
    }

}
