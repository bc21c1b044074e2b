package one.gelius.feature.devices.earbuds

import kotlin.math.ln
import kotlin.math.roundToInt

/** Re-base a preset's knots onto whatever bands this pair's equaliser has. */
fun EqPreset.adaptedTo(frequenciesHz: List<Int>): List<Int> {
    // Interpolation runs on log frequency, so each octave gets equal width. Halfway between 100 Hz
    // and 1000 Hz is about 316 Hz.
    val knots = EqReference.FREQUENCIES_HZ.map { ln(it.toDouble()) }
    return frequenciesHz.map { frequency ->
        val at = ln(frequency.toDouble().coerceAtLeast(1.0))
        val between = when {
            at <= knots.first() -> gains.first().toDouble()
            at >= knots.last() -> gains.last().toDouble()
            else -> {
                // The case above guarantees at exceeds the first knot, so right is at least 1.
                val right = knots.indexOfFirst { it >= at }
                val left = right - 1
                val t = (at - knots[left]) / (knots[right] - knots[left])
                gains[left] + (gains[right] - gains[left]) * t
            }
        }
        // Rounded to a whole slider step and held to ±12.
        between.roundToInt().coerceIn(-12, 12)
    }
}

/** One slider step, held to the ±12 range the equaliser accepts. */
fun clampGain(gain: Int): Int = gain.coerceIn(-12, 12)
