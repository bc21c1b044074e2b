package one.gelius.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * RFC 7807-style problem detail body returned by the backend on errors.
 *
 * Field semantics:
 *  - [type]: URI identifying the problem class.
 *  - [title]: short human-readable summary.
 *  - [status]: HTTP status code.
 *  - [code]: app-level error code, `unknown` when absent.
 *  - [detail]: occurrence-specific explanation.
 *  - [errors]: map of field → list of messages.
 *  - [requestId]: id of the failed request, sent as `request_id`.
 */
@Serializable
data class ProblemDetail(
    val type: String = "",
    val title: String = "",
    val status: Int = 0,
    val code: String = "unknown",
    val detail: String = "",
    val errors: Map<String, List<String>> = emptyMap(),
    @SerialName("request_id") val requestId: String? = null,
)
