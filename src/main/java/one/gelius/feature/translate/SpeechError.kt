/*
 * Reasons speech recognition can fail, as reported through SpeechSink.onError.
 */
package one.gelius.feature.translate

/** Причина збою розпізнавання. */
enum class SpeechError {
    NO_PERMISSION,
    UNAVAILABLE,
    LANGUAGE_UNSUPPORTED,
    NETWORK,
    BUSY,
    UNKNOWN,
}
