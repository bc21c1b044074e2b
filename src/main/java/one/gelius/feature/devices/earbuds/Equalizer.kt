/*
 * Draws the equalizer page and supplies the math it rests on. adaptedTo re-bases a preset's
 * reference gains onto the device's own bands, interpolating on a log-frequency scale. gainAt and
 * GainSlider both map gain onto a vertical track that ends half a thumb from each edge. gainAt
 * turns a pixel position into a gain, and GainSlider turns a gain back into a thumb position.
 * EqualizerPage only renders EqualizerUiState and reports preset picks, band changes and reset
 * through its callbacks, keeping no state of its own.
 */
package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.ln
import kotlin.math.roundToInt
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusSection
import one.gelius.core.designsystem.component.GeliusTextButton

/** Size of a band slider's thumb; the track stops half a thumb short of each end. */
internal val THUMB = 24.dp

private val GRAPH_HEIGHT = 220.dp

/** Re-base a preset's knots onto whatever bands this pair's equaliser has. */
fun EqPreset.adaptedTo(frequenciesHz: List<Int>): List<Int> {
    // Knots are natural logs of the reference frequencies, so interpolation is linear per octave;
    // gains must be indexed like FREQUENCIES_HZ.
    val knots = EqReference.FREQUENCIES_HZ.map { ln(it.toDouble()) }
    return frequenciesHz.map { frequency ->
        val at = ln(frequency.toDouble().coerceAtLeast(1.0))
        val between = when {
            // Bands outside the reference range hold the nearest end gain instead of
            // extrapolating.
            at <= knots.first() -> gains.first().toDouble()
            at >= knots.last() -> gains.last().toDouble()
            else -> {
                // Because at lies strictly between the first and last knot, right is at least 1
                // and left at least 0. For example, a band halfway in log between knots at +2 and
                // +6 gets t = 0.5 and a gain of 4.
                val right = knots.indexOfFirst { it >= at }
                val left = right - 1
                val t = (at - knots[left]) / (knots[right] - knots[left])
                gains[left] + (gains[right] - gains[left]) * t
            }
        }
        // Interpolated gains are rounded first and then held to the ±12 the equaliser accepts.
        between.roundToInt().coerceIn(-12, 12)
    }
}

/** One slider step, held to the ±12 range the equaliser accepts. */
fun clampGain(gain: Int): Int = gain.coerceIn(-12, 12)

/** The gain at [y] on a slider [height] pixels tall: the top is +RANGE_DB, the bottom -RANGE_DB. */
internal fun gainAt(y: Float, height: Int, thumb: Float): Int {
    // The thumb centre travels height minus one thumb; flooring at 1 avoids dividing by zero on a
    // slider shorter than its thumb.
    val travel = (height - thumb).coerceAtLeast(1f)
    // down is 0 at the top thumb centre and 1 at the bottom. For example, height 224 and thumb 24
    // give a travel of 200, so y = 112 gives down 0.5 and a gain of 0.
    val down = ((y - thumb / 2) / travel).coerceIn(0f, 1f)
    return clampGain((EqReference.RANGE_DB - down * 2 * EqReference.RANGE_DB).roundToInt())
}

/** The equalizer page: presets, a slider per band as the buds report them, and reset. */
@Composable
@OptIn(ExperimentalLayoutApi::class)
fun EqualizerPage(
    state: EqualizerUiState,
    presets: List<EqPreset>,
    strings: EarbudsStrings,
    onPreset: (String) -> Unit,
    onBand: (index: Int, gain: Int) -> Unit,
    onReset: () -> Unit,
) {
    val spacing = GeliusTheme.spacing
    Column(verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
        // Returning early means no presets or sliders appear until the device has reported its
        // band frequencies.
        if (!state.available) {
            Text(strings.equalizerWaiting, color = MaterialTheme.colorScheme.onSurfaceVariant)
            return@Column
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(spacing.small)) {
            presets.forEach { preset ->
                FilterChip(
                    selected = state.presetId == preset.id,
                    onClick = { onPreset(preset.id) },
                    label = { Text(strings.eqPresetName(preset.id)) },
                )
            }
            // This extra chip shows only when the curve matches no preset; it stays selected and
            // does nothing on click.
            if (state.presetId == null) FilterChip(selected = true, onClick = {}, label = { Text(strings.equalizerCustom) })
        }
        GeliusSection {
            Row(Modifier.fillMaxWidth().height(GRAPH_HEIGHT)) {
                // Each gain gets one column, and frequenciesHz is read at the same index, so both
                // lists must be the same length.
                state.gains.forEachIndexed { index, gain ->
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(strings.gain(gain), style = MaterialTheme.typography.labelSmall)
                        GainSlider(gain, Modifier.weight(1f).fillMaxWidth()) { onBand(index, it) }
                        Text(frequencyLabel(state.frequenciesHz[index]), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        Text(strings.equalizerHint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        GeliusTextButton(strings.equalizerReset, onReset)
        GeliusBanner(state.message?.let(strings::message))
    }
}

/** One vertical band slider, dragged through [trackGainGesture]. */
@Composable
private fun GainSlider(gain: Int, modifier: Modifier, onChange: (Int) -> Unit) {
    // pointerInput(Unit) never restarts on recomposition, so the gesture reads the newest onChange
    // through this state.
    val latest by rememberUpdatedState(onChange)
    Canvas(modifier.pointerInput(Unit) { awaitEachGesture { trackGainGesture { latest(it) } } }) {
        val thumb = THUMB.toPx()
        val x = size.width / 2
        drawLine(GeliusSpace.edge, Offset(x, thumb / 2), Offset(x, size.height - thumb / 2), 2.dp.toPx())
        // This inverts gainAt: +RANGE_DB puts the thumb at the top, and -RANGE_DB puts it one
        // travel lower at the bottom.
        val down = (EqReference.RANGE_DB - gain) / (2f * EqReference.RANGE_DB)
        drawCircle(GeliusSpace.cyan, thumb / 2, Offset(x, thumb / 2 + down * (size.height - thumb)))
    }
}
