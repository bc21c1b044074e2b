/*
 * Draws the brand wordmark as one vector path, parsed once and shared across calls, onto a Canvas.
 * The Canvas is sized from the requested height and a fixed width-to-height ratio, and the draw
 * step fits the 107 x 35 path to that box.
 */
package one.gelius.core.designsystem.brand

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * Width divided by height of the path viewport: 107 / 35 ≈ 3.057143.
 */
const val WORDMARK_ASPECT = 3.057143f

/** Placeholder art: one solid rounded bar filling the 107 x 35 viewport. */
private const val WORDMARK_PATH = "M17.5,0H89.5A17.5,17.5 0 0 1 89.5,35H17.5A17.5,17.5 0 0 1 17.5,0Z"

/**
 * With PUBLICATION mode, concurrent first reads may parse more than once, but every caller gets
 * the one stored result.
 */
private val wordmarkPath by lazy(LazyThreadSafetyMode.PUBLICATION) {
    PathParser().parsePathString(WORDMARK_PATH).toPath()
}

@Composable
fun GeliusWordmark(
	modifier: Modifier = Modifier,
	height: Dp = 28.dp,
	color: Color = LocalContentColor.current,
) {
	val path = remember { wordmarkPath }
	// At the default 28.dp height, the aspect ratio makes the canvas about 85.6.dp wide.
	Canvas(modifier = modifier.height(height).aspectRatio(WORDMARK_ASPECT), onDraw = {
		// The path is drawn in a 107 x 35 viewport: fit it to the height and center it horizontally.
		val s = size.height / 35f
		val drawWidth = s * 107f
		translate(left = (size.width - drawWidth) / 2f) {
			// Scaling about the origin keeps the horizontal offset above in canvas units. For a
			// 28-unit-high canvas, s is 0.8 and drawWidth is 85.6.
			scale(scale = s, pivot = Offset.Zero) {
				drawPath(path = path, color = color)
			}
		}
	})
}
