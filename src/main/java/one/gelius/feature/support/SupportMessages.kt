package one.gelius.feature.support

import one.gelius.core.network.ApiError
import one.gelius.core.network.asApiError

/**
 * Maps a ticket-flow [Throwable] to a [SupportMessage].
 *
 * HTTP errors are keyed by their `error` code (`too_many_open_tickets`, `ticket_closed`,
 * `invalid_refresh_token`, `device_not_found`); network and session failures map by their
 * [ApiError] variant. Anything else falls back to [SupportMessage.UNEXPECTED].
 */
fun Throwable.toSupportMessage(): SupportMessage = when (val api = asApiError()) {
    // A throwable that is not an API error gets the generic message rather than being rethrown.
    null -> SupportMessage.UNEXPECTED
    is ApiError.Network -> SupportMessage.NO_CONNECTION
    is ApiError.Malformed -> SupportMessage.UNEXPECTED
    // An expired session and an HTTP invalid_refresh_token code both end in the same
    // re-authentication message.
    ApiError.SessionExpired -> SupportMessage.SESSION_ENDED
    is ApiError.Http -> when (api.code) {
        "too_many_open_tickets" -> SupportMessage.TOO_MANY_OPEN
        "ticket_closed" -> SupportMessage.TICKET_CLOSED
        "invalid_refresh_token" -> SupportMessage.SESSION_ENDED
        "device_not_found" -> SupportMessage.DEVICE_GONE
        else -> SupportMessage.UNEXPECTED
    }
}
