package one.gelius.feature.media

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import one.gelius.core.designsystem.GeliusMotion

/**
 * Swipe state for a row: dragging right rubber-bands up to a small limit, and
 * releasing past a threshold or with a leftward fling slides the row off and
 * fires [onDismissed] — otherwise it springs back.
 */
class SwipeToDismiss(
    private val scope: CoroutineScope,
    private val onDismissed: () -> Unit,
) {
    val offset = Animatable(0f)
    /**
     * Starts at 1 so the threshold is defined before measurement.
     */
    var width by mutableFloatStateOf(1f)

    fun drag(by: Float) {
        // Rightward drags from rest move at a quarter speed, so a 40px drag gives 10px; leftward
        // drags follow one to one.
        val next = offset.value + if (by > 0f && offset.value >= 0f) by * RESISTANCE else by
        scope.launch { offset.snapTo(next.coerceAtMost(MAX_RIGHT)) }
    }

    fun release(velocity: Float) {
        scope.launch {
            // With width 400, dismiss past -140px or on a leftward fling faster than 1200.
            if (offset.value < -width * DISMISS_FRACTION || velocity < -FLICK) {
                offset.animateTo(-width * 1.2f, tween(240, easing = GeliusMotion.standard))
                onDismissed()
                // Reset after the callback so a reused row starts centred.
                offset.snapTo(0f)
            } else {
                offset.animateTo(0f, GeliusMotion.emphasis())
            }
        }
    }

    private companion object {
        const val DISMISS_FRACTION = 0.35f
        const val MAX_RIGHT = 60f
        const val RESISTANCE = 0.25f
        const val FLICK = 1200f
    }
}
