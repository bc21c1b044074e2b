/*
 * Holds the string values of the `code` field the API returns in error responses, grouped by auth
 * and registration, devices and settings, and tickets. They are compile-time constants, so they
 * can be used as `when` branch labels.
 */
package one.gelius.core.network

/**
 * Error `code` values returned by the API.
 */
object ErrorCodes {
    // Auth / registration
    const val INVALID_CREDENTIALS = "invalid_credentials"
    const val WEAK_PASSWORD = "weak_password"
    const val PHONE_IN_USE = "phone_in_use"
    const val EMAIL_IN_USE = "email_in_use"
    const val INVALID_CODE = "invalid_code"
    const val ACCOUNT_DISABLED = "account_disabled"
    /**
     * This code concerns the refresh token, not the access token.
     */
    const val INVALID_REFRESH_TOKEN = "invalid_refresh_token"
    const val TOO_MANY_REQUESTS = "too_many_requests"
    const val DELIVERY_FAILED = "delivery_failed"
    const val INVALID_PHONE = "invalid_phone"
    // Devices / settings
    const val DEVICE_NOT_SUPPORTED = "device_not_supported"
    const val SERIAL_ALREADY_BOUND = "serial_already_bound"
    const val DEVICE_NOT_FOUND = "device_not_found"
    const val INVALID_SETTINGS = "invalid_settings"
    const val SETTINGS_CONFLICT = "settings_conflict"
    // Tickets
    const val TOO_MANY_OPEN_TICKETS = "too_many_open_tickets"
    const val TICKET_CLOSED = "ticket_closed"
}
