package one.gelius.feature.devices.earbuds

/**
 * The earbud panel's user-facing messages: anything with a sentence to show.
 *
 * Names each message rather than holding a human sentence; the strings themselves are resolved
 * through [EarbudsStrings].
 */
enum class EarbudsMessage {
    /** Reading or changing the equalizer failed. */
    EQUALIZER_FAILED,

    /** Reading or changing game mode failed. */
    GAME_MODE_FAILED,

    /** Starting or stopping the find-my-buds ring failed. */
    FIND_FAILED,

    /** The location could not be obtained. */
    LOCATION_UNAVAILABLE,

    /** Audio output is unavailable. */
    AUDIO_UNAVAILABLE,

    /** Loading or changing a gesture binding failed. */
    GESTURES_FAILED,
}
