/*
 * Runs an authenticated request with the session's access token and, if the server answers 401,
 * calls refresh with that token and repeats the request once with the renewed one. authorizedCall
 * decodes a successful body as T, and authorizedUnitCall ignores the body. Both return failures as
 * Result.failure wrapping ApiException and rethrow cancellation. sendAuthorized returns the raw
 * response and throws instead. The request lambda may run twice, so it must be safe to repeat.
 */
package one.gelius.core.network

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

suspend inline fun <reified T> SessionManager.authorizedCall(crossinline request: suspend (token: String) -> HttpResponse): Result<T> = try {
    val token = accessToken() ?: throw ApiException(ApiError.SessionExpired)
    var response = request(token)
    if (response.status == HttpStatusCode.Unauthorized) {
        // A null from refresh means the session cannot be renewed, so it is reported as
        // SessionExpired.
        val renewed = refresh(token) ?: throw ApiException(ApiError.SessionExpired)
        // The retried response is not checked for 401 again, so a second rejection goes to
        // toApiError.
        response = request(renewed)
    }
    if (response.status.isSuccess()) {
        // If decoding the body fails, the serialization and conversion catches below report it as
        // Malformed.
        Result.success(response.body<T>())
    } else {
        throw ApiException(response.toApiError())
    }
} catch (cancellation: CancellationException) {
    // Cancellation must propagate to the caller's coroutine.
    throw cancellation
} catch (api: ApiException) {
    Result.failure(api)
} catch (io: IOException) {
    // Transport failures become ApiError.Network and keep the original exception.
    Result.failure(ApiException(ApiError.Network(io)))
} catch (serialization: SerializationException) {
    Result.failure(ApiException(ApiError.Malformed(serialization)))
} catch (conversion: ContentConvertException) {
    Result.failure(ApiException(ApiError.Malformed(conversion)))
}

suspend inline fun SessionManager.authorizedUnitCall(crossinline request: suspend (token: String) -> HttpResponse): Result<Unit> = try {
    val token = accessToken() ?: throw ApiException(ApiError.SessionExpired)
    var response = request(token)
    if (response.status == HttpStatusCode.Unauthorized) {
        val renewed = refresh(token) ?: throw ApiException(ApiError.SessionExpired)
        response = request(renewed)
    }
    if (response.status.isSuccess()) {
        // The body is never read, so success depends only on the status.
        Result.success(Unit)
    } else {
        throw ApiException(response.toApiError())
    }
} catch (cancellation: CancellationException) {
    throw cancellation
} catch (api: ApiException) {
    Result.failure(api)
} catch (io: IOException) {
    Result.failure(ApiException(ApiError.Network(io)))
} catch (serialization: SerializationException) {
    Result.failure(ApiException(ApiError.Malformed(serialization)))
} catch (conversion: ContentConvertException) {
    Result.failure(ApiException(ApiError.Malformed(conversion)))
}

/**
 * Only a missing or unrenewable token throws here, and I/O errors propagate unwrapped.
 */
@Throws(ApiException::class)
suspend inline fun SessionManager.sendAuthorized(crossinline request: suspend (token: String) -> HttpResponse): HttpResponse {
    val token = accessToken() ?: throw ApiException(ApiError.SessionExpired)
    val response = request(token)
    // Any status other than 401, errors included, is returned for the caller to inspect.
    if (response.status != HttpStatusCode.Unauthorized) return response
    // Retry once with a refreshed token when the server rejects the current one.
    val renewed = refresh(token) ?: throw ApiException(ApiError.SessionExpired)
    return request(renewed)
}
