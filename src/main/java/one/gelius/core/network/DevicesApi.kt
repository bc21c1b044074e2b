/*
 * Wraps the device, warranty and settings endpoints in suspend calls that each return a Result
 * instead of throwing. Most calls follow one pattern. They read the current access token from
 * SessionManager and send the request with a Bearer header. On a 401 they call refresh once with
 * the rejected token and resend. The final response is then mapped: 2xx decodes the body, and any
 * other status becomes an ApiException from toApiError. Coroutine cancellation is rethrown. I/O
 * failures become ApiError.Network, and decode failures become ApiError.Malformed. The profiles
 * call is the one exception: it sends no token.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import one.gelius.core.network.dto.BindDeviceRequest
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.network.dto.DeviceProfileDto
import one.gelius.core.network.dto.DeviceReportRequest
import one.gelius.core.network.dto.DeviceSettingsDto
import one.gelius.core.network.dto.RenameDeviceRequest
import one.gelius.core.network.dto.UpdateSettingsRequest
import one.gelius.core.network.dto.WarrantyDto

/**
 * Base path for every device call; ids and sub-resources are appended to it, so device "42"
 * settings resolve to /api/v1/devices/42/settings.
 */
private const val DEVICES = "/api/v1/devices"
/**
 * Only profiles uses this path, and that request goes out without an Authorization header.
 */
private const val PROTOCOLS = "/api/v1/protocols"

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
        // With no stored token, the call fails with SessionExpired before any network traffic.
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.get(DEVICES) { bearer(first) }
        // Only the first response is inspected here, so the 401 branch can run at most once per
        // call.
        val devices = when {
            // 2xx → тело как List<DeviceDto>.
            response.status.isSuccess() -> response.body<List<DeviceDto>>()
            // 401 → один refresh; нет нового токена → SessionExpired.
            response.status == HttpStatusCode.Unauthorized -> {
                // The rejected token is passed as knownStaleToken; a null from refresh ends the
                // call with SessionExpired and no second request.
                val token = session.refresh(knownStaleToken = first)
                    ?: throw ApiException(ApiError.SessionExpired)
                // The retry's status is final. If it is 401 again, the call fails through
                // toApiError and does not refresh again. For example, 401 then 200 yields the
                // device list, and 401 then 401 yields a failure.
                val retry = client.get(DEVICES) { bearer(token) }
                if (retry.status.isSuccess()) retry.body<List<DeviceDto>>()
                else throw ApiException(retry.toApiError())
            }
            else -> throw ApiException(response.toApiError())
        }
        // Reached only on a decoded 2xx body, from either the first or the retried request.
        Result.success(devices)
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead of
        // returning Result.failure.
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        // Transport failures such as connection errors or timeouts surfacing as IOException are
        // reported as ApiError.Network, keeping the cause.
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        // Body decoding errors from kotlinx.serialization mean the server sent a shape the DTO
        // cannot read.
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        // Ktor's content-conversion failure is mapped the same way as a serialization error, so
        // callers see one Malformed case.
        Result.failure(ApiException(ApiError.Malformed(e)))
    }

    /** Отзыв устройства; 404 считается успехом. */
    suspend fun revoke(deviceId: String): Result<Unit> = runCatchingApi {
        // Unlike list, this call relies on runCatchingApi to turn the thrown ApiException and
        // other failures into the Result.
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.delete("$DEVICES/$deviceId") { bearer(first) }
        when {
            // A 404 means the device is already gone, so revoke still succeeds; revoking twice
            // therefore returns success both times.
            response.status == HttpStatusCode.NotFound -> Unit  // устройства уже нет
            response.status.isSuccess() -> Unit
            response.status == HttpStatusCode.Unauthorized -> {
                val token = session.refresh(knownStaleToken = first)
                    ?: throw ApiException(ApiError.SessionExpired)
                val retry = client.delete("$DEVICES/$deviceId") { bearer(token) }
                // The retry accepts the same outcomes as the first attempt: 2xx or 404 succeed,
                // and anything else, including a second 401, fails.
                if (!retry.status.isSuccess() && retry.status != HttpStatusCode.NotFound) {
                    throw ApiException(retry.toApiError())
                }
            }
            else -> throw ApiException(response.toApiError())
        }
    }

    /**
     * Generic form of the token, 401, refresh and retry flow. T is reified so the body can be
     * decoded inline. The block receives the token on each attempt, so the Authorization header is
     * rebuilt with the refreshed value on the retry.
     */
    private suspend inline fun <reified T> send(
        block: HttpRequestBuilder.(token: String) -> Unit,
    ): Result<T> =
        try {
            // Two attempts at most: the original call and, if the access token
            // was rejected, a single retry with the refreshed token.
            val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            // prepareRequest followed by execute sends the request built by block with the first
            // token.
            var response = client.prepareRequest { block(this, first) }.execute()
            if (response.status == HttpStatusCode.Unauthorized) {
                // Only a 401 triggers the refresh; other error statuses go straight to toApiError
                // below.
                val fresh = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
                response = client.prepareRequest { block(this, fresh) }.execute()
            }
            if (response.status.isSuccess()) {
                // Decoding can throw SerializationException or ContentConvertException, which the
                // catches below turn into Malformed.
                Result.success(response.body<T>())
            } else {
                throw ApiException(response.toApiError())
            }
        } catch (error: CancellationException) {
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

    /**
     * Binds a device by serial number, model code and display name through send, and decodes the
     * returned DeviceDto.
     */
    suspend fun bind(
        serialNumber: String,
        modelCode: String,
        name: String,
    ): Result<DeviceDto> =
        send {
            url(DEVICES)
            // Here `it` is the token send passes in, which is the fresh one on the retry.
            bearer(it)
            contentType(ContentType.Application.Json)
            setBody(BindDeviceRequest(serialNumber, modelCode, name))
            // The builder's method must be set explicitly here, because send builds the request
            // through prepareRequest rather than a method-specific call.
            method = HttpMethod.Post
        }

    /**
     * Fetches one device, refreshing and retrying once on 401 like list.
     */
    suspend fun get(deviceId: String): Result<DeviceDto> = try {
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val response = client.get("$DEVICES/$deviceId") { bearer(token) }
        // Retry once with a refreshed token when the server rejects the current one.
        val result = if (response.status == HttpStatusCode.Unauthorized) {
            val refreshed = session.refresh(knownStaleToken = token)
                ?: throw ApiException(ApiError.SessionExpired)
            // The retried response replaces the first one, and its status alone decides the
            // outcome.
            client.get("$DEVICES/$deviceId") { bearer(refreshed) }
        } else {
            response
        }
        // A 404 for an unknown id is not treated specially here; it fails through toApiError.
        if (result.status.isSuccess()) Result.success(result.body<DeviceDto>())
        else throw ApiException(result.toApiError())
    } catch (e: CancellationException) {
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

    /** PATCH /api/v1/devices/{id}. */
    suspend fun rename(deviceId: String, name: String): Result<DeviceDto> = try {
        // The local function rebuilds the whole PATCH, including the JSON body, for each attempt,
        // so the retry sends the same name.
        suspend fun patch(token: String): HttpResponse = client.patch("$DEVICES/$deviceId") {
            bearer(token)
            contentType(ContentType.Application.Json)
            setBody(RenameDeviceRequest(name))
        }
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val first = patch(token)
        val response = if (first.status == HttpStatusCode.Unauthorized) {
            // The stale token is passed positionally here, the same argument list calls to the
            // knownStaleToken parameter.
            val fresh = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            patch(fresh)
        } else {
            first
        }
        // A non-2xx status after at most one retry becomes the failure; otherwise the server's
        // updated DeviceDto is decoded.
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        Result.success(response.body<DeviceDto>())
    } catch (e: CancellationException) {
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

    /** Releases the device on the server; retries once with a refreshed token on 401. */
    suspend fun release(deviceId: String): Result<Unit> = try {
        // This local send shadows the class's generic send helper inside release, so the calls
        // below issue a DELETE with the given token.
        suspend fun send(token: String) = client.delete("$DEVICES/$deviceId") {
            bearer(token)
        }

        val initialAccess = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        var response = send(initialAccess)
        if (response.status == HttpStatusCode.Unauthorized) {
            val refreshed = session.refresh(initialAccess) ?: throw ApiException(ApiError.SessionExpired)
            response = send(refreshed)
        }
        // Unlike revoke, a 404 here is not accepted and fails through toApiError.
        if (!response.status.isSuccess()) {
            throw ApiException(response.toApiError())
        }
        // A successful release returns Unit, and the response body is not read.
        Result.success(Unit)
    } catch (e: CancellationException) {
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

    /** POST /api/v1/devices/{deviceId}/report. Возвращает обновлённое [DeviceDto]. */
    suspend fun report(
        deviceId: String,
        firmwareVersion: String,
        batteryPercent: Int?,
    ): Result<DeviceDto> = try {
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        // sendReport is called again on a 401 with the same arguments, so the retried report
        // carries the same firmware and battery values.
        val first = sendReport(token, deviceId, firmwareVersion, batteryPercent)
        val response = if (first.status == HttpStatusCode.Unauthorized) {
            val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            sendReport(refreshed, deviceId, firmwareVersion, batteryPercent)
        } else {
            first
        }
        if (response.status.isSuccess()) {
            Result.success(response.body<DeviceDto>())
        } else {
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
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

    /**
     * Builds the report POST with a JSON DeviceReportRequest. batteryPercent may be null when the
     * level is unknown.
     */
    private suspend fun sendReport(
        token: String,
        deviceId: String,
        firmwareVersion: String,
        batteryPercent: Int?,
    ): HttpResponse = client.post {
        url("$DEVICES/$deviceId/report")
        bearer(token)
        contentType(ContentType.Application.Json)
        setBody(DeviceReportRequest(firmwareVersion, batteryPercent))
    }

    /** Fetch `deviceId`'s settings. On a 401 the session is refreshed once and the
     *  request is retried; failures are returned as [ApiException]. */
    suspend fun settings(deviceId: String): Result<DeviceSettingsDto> = try {
        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        // The request is held in a lambda so the same GET can be issued once with the stored token
        // and once with the refreshed one.
        val get: suspend (String) -> HttpResponse = { t ->
            client.get("$DEVICES/$deviceId/settings") { bearer(t) }
        }
        var response = get(token)
        if (response.status == HttpStatusCode.Unauthorized) {
            val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
            response = get(refreshed)
        }
        // 2xx decodes DeviceSettingsDto; any other final status, including a second 401, becomes
        // the failure.
        if (response.status.isSuccess()) Result.success(response.body<DeviceSettingsDto>())
        else throw ApiException(response.toApiError())
    } catch (e: CancellationException) {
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

    // Sends the new values together with the revision they are based on. The request carries a
    // Bearer token; on 401 it is sent once more with a refreshed token.
    suspend fun updateSettings(
        deviceId: String,
        values: Map<String, JsonElement>,
        expectedRevision: Int? = null,
    ): Result<DeviceSettingsDto> =
        session.authorizedCall { token ->
            client.put("$DEVICES/$deviceId/settings") {
                // Token handling and the Result mapping here are left to session.authorizedCall;
                // this lambda only builds the PUT for the token it receives.
                bearer(token)
                contentType(ContentType.Application.Json)
                // A null expectedRevision, the default, sends the values without a base revision.
                setBody(UpdateSettingsRequest(values, expectedRevision))
            }
        }

    /**
     * Lists warranties across the account's devices, using the same single refresh-and-retry flow
     * as the other calls.
     */
    suspend fun warranty(): Result<List<WarrantyDto>> {
        // Declared outside the try, so only calling it inside the try, not defining it, can raise
        // the mapped failures.
        suspend fun fetch(token: String): HttpResponse =
            client.get("$DEVICES/warranty") {
                bearer(token)
            }
        return try {
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            var resp = fetch(token)
            // Retry once with a refreshed token.
            if (resp.status == HttpStatusCode.Unauthorized) {
                val fresh = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                resp = fetch(fresh)
            }
            if (resp.status.isSuccess()) {
                Result.success(resp.body<List<WarrantyDto>>())
            } else {
                // This branch returns the failure directly instead of throwing. The caller gets
                // the same Result that the ApiException catch would produce.
                Result.failure(ApiException(resp.toApiError()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            Result.failure(e)
        } catch (e: java.io.IOException) {
            Result.failure(ApiException(ApiError.Network(e)))
        } catch (e: SerializationException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        } catch (e: ContentConvertException) {
            Result.failure(ApiException(ApiError.Malformed(e)))
        }
    }

    // Activates the device warranty: sends an authorized request, refreshes the session
    // once when the request is rejected, and maps the outcome to a Result.
    public suspend fun activateWarranty(deviceId: String): Result<WarrantyDto> = try {
        // Each attempt posts to the device's warranty path with only the Bearer header and no
        // body.
        suspend fun send(token: String): HttpResponse =
            client.post("$DEVICES/$deviceId/warranty") {
                bearer(token)
            }

        val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val first = send(token)
        val response =
            if (first.status == HttpStatusCode.Unauthorized) {
                // The refresh is tied to the token the server rejected; if it yields nothing,
                // activation fails with SessionExpired.
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                send(refreshed)
            } else {
                first
            }
        if (response.status.isSuccess()) {
            // The activated warranty comes back as a single WarrantyDto, not a list.
            Result.success(response.body<WarrantyDto>())
        } else {
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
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

    /**
     * Protocol profiles are fetched without a session token, so this call never refreshes and a
     * 401 fails directly.
     */
    suspend fun profiles(appVersion: String): Result<List<DeviceProfileDto>> = runCatchingApi {
        // The app version is sent per request in X-App-Version, so the server can return profiles
        // suited to that version.
        val response = client.get("$PROTOCOLS/profiles") { header("X-App-Version", appVersion) }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        response.body<List<DeviceProfileDto>>()
    }

    /**
     * Sets the Authorization header to "Bearer " plus the token, so token "abc" is sent as "Bearer
     * abc".
     */
    private fun HttpRequestBuilder.bearer(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
    }

    /**
     * Bearer call with one retry after a 401, using a refreshed token. If no token is
     * available or the refresh fails, the session is expired.
     */
    private suspend inline fun <reified T> authenticated(
        crossinline request: suspend (token: String) -> HttpResponse,
    ): Result<T> = runCatchingApi {
        // A missing token fails the call before request is invoked, so the lambda only ever runs
        // with a non-null token.
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val initial = request(first)
        val response = if (initial.status == HttpStatusCode.Unauthorized) {
            // The retry calls the same request lambda with the renewed token, so the lambda must
            // build the whole request from its argument.
            val renewed = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
            request(renewed)
        } else {
            initial
        }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        // T is reified, so the decoded type is fixed at each inlined call site.
        response.body<T>()
    }

    /**
     * Same token, 401, refresh and retry flow as authenticated, but for endpoints whose success
     * has no body: a 2xx yields Unit without reading the response.
     */
    private suspend inline fun authenticatedUnit(
        crossinline request: suspend (token: String) -> HttpResponse,
    ): Result<Unit> = runCatchingApi {
        val first = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
        val initial = request(first)
        val response = if (initial.status == HttpStatusCode.Unauthorized) {
            val renewed = session.refresh(first) ?: throw ApiException(ApiError.SessionExpired)
            request(renewed)
        } else {
            initial
        }
        // Only the status matters; when it is 2xx, the block ends here and the Result holds Unit.
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
    }
}
