package one.gelius.feature.devices.earbuds

/**
 * The current time, injectable so time-dependent logic is testable.
 */
fun interface Clock {
    /** Wall-clock milliseconds since the epoch. */
    fun nowMillis(): Long
}
