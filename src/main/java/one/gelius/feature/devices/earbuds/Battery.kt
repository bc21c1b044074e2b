package one.gelius.feature.devices.earbuds

import one.gelius.protocol.codec.BatteryLevel

/**
 * Upper bound of a valid reading. A percentage above it, like 0, is treated as no data.
 */
private const val MAX_PERCENT = 100

/**
 * The battery reading to show, or null when the percentage is out of range (a zero-percent
 * answer is treated as no data so "0%" never appears).
 */
fun readingOrNull(percent: Int, charging: Boolean): BatteryLevel? =
    if (percent in 1..MAX_PERCENT) BatteryLevel(percent, charging) else null
