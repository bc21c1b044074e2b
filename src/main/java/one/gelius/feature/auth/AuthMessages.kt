/*
 * Turns every ApiError into one AuthMessage. Transport failures become NO_CONNECTION, unreadable
 * responses become UNEXPECTED, and HTTP errors are matched on their server code string. Any code
 * not listed, including a new one from the server, falls back to UNEXPECTED.
 */
package one.gelius.feature.auth

import one.gelius.core.network.ApiError

/** Maps a network failure to a message the authentication screens can show. */
fun ApiError.toMessage(): AuthMessage = when (this) {
    is ApiError.Network -> AuthMessage.NO_CONNECTION
    is ApiError.Malformed -> AuthMessage.UNEXPECTED
    // Matched by equality rather than type. An HTTP "invalid_refresh_token" also leads to
    // SESSION_ENDED.
    ApiError.SessionExpired -> AuthMessage.SESSION_ENDED
    is ApiError.Http -> when (code) {
        "invalid_credentials" -> AuthMessage.WRONG_EMAIL_OR_PASSWORD
        "weak_password" -> AuthMessage.PASSWORD_TOO_WEAK
        "email_in_use" -> AuthMessage.EMAIL_ALREADY_REGISTERED
        "invalid_phone" -> AuthMessage.PHONE_NUMBER_INVALID
        "phone_in_use" -> AuthMessage.PHONE_ALREADY_USED
        "invalid_code" -> AuthMessage.CODE_INCORRECT
        "too_many_requests" -> AuthMessage.TOO_MANY_ATTEMPTS
        "delivery_failed" -> AuthMessage.CODE_NOT_DELIVERED
        "account_disabled" -> AuthMessage.ACCOUNT_DISABLED
        "invalid_refresh_token" -> AuthMessage.SESSION_ENDED
        else -> AuthMessage.UNEXPECTED
    }
}
