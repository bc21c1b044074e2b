package one.gelius.feature.devices

/**
 * What is shown on the page in place of the raw server wording.
 */
enum class DeviceMessage {
    /**
     * Each entry is the page's wording for one case, never the server's own text.
     */
    ALREADY_REGISTERED,
    MODEL_NOT_SUPPORTED,
    NOT_FOUND,
    SETTINGS_REJECTED,
    SETTINGS_CHANGED_ELSEWHERE,
    DEVICE_UNREACHABLE,
    SYNC_LATER,
    TOO_MANY_ATTEMPTS,
    SESSION_ENDED,
    NO_CONNECTION,
    UNEXPECTED,
}
