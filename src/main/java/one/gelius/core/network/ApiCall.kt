package one.gelius.core.network

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

/**
 * Decodes the problem body from [this] failed response. A body that is not a problem is replaced by a
 * generic problem built from the status and the start of the body text.
 */
@PublishedApi
internal suspend fun HttpResponse.toApiError(): ApiError {
    val detail = runCatching {
        // Any failure to read a problem body, including a non-JSON body, falls through to the
        // generic problem.
        call.body<ProblemDetail>()
    }.getOrElse {
        ProblemDetail(
            title = status.description,
            status = status.value,
            code = "http_${status.value}",
            detail = runCatching { bodyAsText().take(MAX_DETAIL) }.getOrDefault(""),
        )
    }
    return ApiError.Http(status.value, detail)
}

private const val MAX_DETAIL = 200

/**
 * Runs [block] and folds the outcome into a [Result], mapping every failure onto [ApiError] so callers
 * see one error type regardless of whether the failure was a non-2xx, a dropped connection, or a body
 * that did not match the model. [CancellationException] is always rethrown so structured concurrency
 * is not broken.
 */
suspend inline fun <T> runCatchingApi(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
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
}

/** The [ApiError] carried by this throwable, or null if it is not an [ApiException]. */
fun Throwable.asApiError(): ApiError? = (this as? ApiException)?.error

/** The typed [ApiError] of a failed [Result], or null if it succeeded or failed another way. */
fun Result<*>.apiError(): ApiError? = this.exceptionOrNull()?.asApiError()
