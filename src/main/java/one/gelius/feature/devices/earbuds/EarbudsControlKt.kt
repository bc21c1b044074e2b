@file:JvmName("EarbudsControlKt")

package one.gelius.feature.devices.earbuds

import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val MICRO = 1_000_000.0

private const val MICRO_LONG = 1_000_000L

private const val FRACTION_DIGITS = 6

val NoGestures: StateFlow<List<KeyBinding>?> = MutableStateFlow(null)

fun GeoFix.mapsUrl(): String =
    "https://www.google.com/maps/search/?api=1&query=${fixed(latitude)},${fixed(longitude)}"

/** Formats a coordinate with [FRACTION_DIGITS] decimal places. */
private fun fixed(value: Double): String {
    // Rounds the magnitude, with the sign added back separately, so 12.3456789 gives 12345679
    // millionths.
    val micro = kotlin.math.round(abs(value) * MICRO).toLong()
    val whole = micro / MICRO_LONG
    // Pads the remainder so 5 millionths reads "000005", not "5".
    val fraction = (micro % MICRO_LONG).toString().padStart(FRACTION_DIGITS, '0')
    // Drops the sign when the value rounds to zero, so -0.0000004 becomes "0.000000" rather than
    // "-0.000000".
    val sign = if (value < 0 && micro != 0L) "-" else ""
    return "$sign$whole.$fraction"
}
