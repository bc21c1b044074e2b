/*
 * Wraps an ApiError so it can be thrown, with a fixed message per error kind; Http shows status
 * and code.
 */
package one.gelius.core.network

/**
 * The throwable form of [ApiError].
 */
class ApiException(val error: ApiError) : Exception(
    when (error) {
        is ApiError.Http -> "HTTP ${error.status} (${error.code})"
        is ApiError.Network -> "Network failure"
        is ApiError.Malformed -> "Malformed response"
        ApiError.SessionExpired -> "Session expired"
    },
)
