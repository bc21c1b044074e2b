package one.gelius.feature.devices.earbuds

/**
 * State of the cleaning cycle, as the screen renders it.
 *
 * @property running the in-progress cycle, or null between cycles.
 * @property secondsLeft counts down to zero while a cycle runs.
 * @property message the latest one-shot event.
 */
data class CleaningState(
    val running: CleaningKind? = null,
    val secondsLeft: Int = 0,
    val message: EarbudsMessage? = null,
)
