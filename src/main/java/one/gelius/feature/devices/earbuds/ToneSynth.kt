package one.gelius.feature.devices.earbuds

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Renders a [ToneSpec] into samples.
 *
 * A plain sine, swept on a logarithmic frequency axis, so equal stretches of time cover
 * equal steps in octaves.
 */
object ToneSynth {
    private const val TWO_PI = 2.0 * PI
    private const val MILLIS_PER_SECOND = 1_000

    /** Generates the whole tone. */
    fun render(spec: ToneSpec): ShortArray {
        val total = spec.seconds * spec.sampleRate
        // Integer division truncates: 7 ms at 44,100 Hz gives 308 samples, not 308.7.
        val fadeLength = spec.fadeMillis * spec.sampleRate / MILLIS_PER_SECOND
        val samples = ShortArray(total)

        // Frequency is interpolated in log space: hz(t) = start * (end/start)^t.
        val logRatio = ln(spec.endHz / spec.startHz)

        var phase = 0.0
        for (index in 0 until total) {
            // This runs from 0 to (total - 1) / total, so the sweep never quite reaches endHz.
            val progress = index.toDouble() / total
            val hz = spec.startHz * exp(logRatio * progress)

            // Accumulate phase per sample so the waveform stays continuous while the
            // frequency moves.
            phase += TWO_PI * hz / spec.sampleRate

            val gain = envelope(index, total, fadeLength)
            val value = sin(phase) * gain * spec.peak
            // Since sin, gain and peak are each at most 1 in magnitude, the product stays within
            // Short range.
            samples[index] = (value * Short.MAX_VALUE).roundToInt().toShort()
        }
        return samples
    }

    /** 0→1→0, so the tone begins and ends at zero and cannot click. */
    private fun envelope(
        index: Int,
        total: Int,
        fadeLength: Int,
    ): Double {
        if (fadeLength == 0) return 1.0
        // The first and last samples get distance 0, and therefore gain 0.
        val distanceFromEdge = minOf(index, total - 1 - index)
        if (distanceFromEdge >= fadeLength) return 1.0
        // Squared quarter-sine: smooth at both ends of the fade.
        val progress = distanceFromEdge.toDouble() / fadeLength
        // Halfway through a fade, sin(π/4)² = 0.5.
        return sin(PI * progress / 2.0).let { it * it }
    }
}
