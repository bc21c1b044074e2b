/*
 * Lists the twelve failure kinds the auth screens can show; ApiError.toMessage maps network errors
 * onto them.
 */
package one.gelius.feature.auth

/** Failure messages the auth screens can show. */
public enum class AuthMessage {
    WRONG_EMAIL_OR_PASSWORD,
    PASSWORD_TOO_WEAK,
    EMAIL_ALREADY_REGISTERED,
    PHONE_NUMBER_INVALID,
    PHONE_ALREADY_USED,
    CODE_INCORRECT,
    TOO_MANY_ATTEMPTS,
    CODE_NOT_DELIVERED,
    ACCOUNT_DISABLED,
    SESSION_ENDED,
    NO_CONNECTION,
    UNEXPECTED,
}
