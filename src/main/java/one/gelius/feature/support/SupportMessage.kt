package one.gelius.feature.support

/**
 * A user-facing message for a ticket error.
 *
 * It is mapped from a thrown error by [toSupportMessage]. [UNEXPECTED] is the
 * generic fallback.
 */
enum class SupportMessage {
    /** No connection to the server. */
    NO_CONNECTION,

    /** The ticket was already closed. */
    TICKET_CLOSED,

    /** Too many open tickets. */
    TOO_MANY_OPEN,

    /** The device no longer exists. */
    DEVICE_GONE,

    /** The session needs re-authentication. */
    SESSION_ENDED,

    /** An unexpected error: a generic message. */
    UNEXPECTED,
}
