/*
 * Draws cover art and an animated spectrum in Compose. NeonCover clips a box to the shape and
 * shows either a remote image or DrawnCover. DrawnCover picks a palette from the title, paints a
 * gradient, then the synthwave Canvas scene, then optional lettering. SpectrumBars shares one
 * looping clock across all bars and scales their motion by an energy value that follows `playing`.
 * NowPlayingMark is a three-bar, 18 by 16 dp instance of it.
 */
package one.gelius.feature.media

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.component.RemoteImage

/**
 * Cover art: the remote image when a URL is given, otherwise (and as the image's fallback) a neon
 * synthwave scene drawn on Canvas, with the palette picked from the title's hash. Pure Canvas, no
 * assets; the lettering is hidden from accessibility.
 */
@Composable
fun NeonCover(
    title: String,
    url: String,
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(size / 10),
    lettering: Boolean = true,
) {
    // The clip is applied before the content, so the remote image and the drawn scene both take
    // the given shape.
    Box(modifier.size(size).clip(shape), contentAlignment = Alignment.Center) {
        // A URL that is empty or only whitespace skips the remote load entirely.
        if (url.isBlank()) {
            DrawnCover(title, size, lettering)
        } else {
            RemoteImage(
                url,
                contentDescription = null,
                placeholder = { DrawnCover(title, size, lettering) },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun DrawnCover(title: String, size: Dp, lettering: Boolean) {
    // The palette is recomputed only when the title changes. For example, a hash of 7 gives 7 % 3
    // = 1, the second palette.
    val palette = remember(title) {
        Palettes[kotlin.math.abs(title.hashCode()) % Palettes.size]
    }
    // The background runs from palette[0] at the top to near-black at the bottom, and the Canvas
    // scene paints over it.
    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(palette[0], Color(0xFF05030C)))),
        contentAlignment = Alignment.TopStart,
    ) {
        // Draw order sets the layering: the scene draws above the background, and the lettering
        // draws above the scene.
        Canvas(Modifier.fillMaxSize()) { synthwave(palette) }
        if (lettering) {
            // Text metrics scale with the cover size. A 120 dp cover gets about 10.9 sp text, 2 sp
            // letter spacing and 10 dp padding.
            Text(
                text = title.uppercase(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(size / 12)
                    .clearAndSetSemantics { },
                style = TextStyle(
                    color = Color.White,
                    fontSize = (size.value / 11f).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = (size.value / 60f).sp,
                    // glow in the palette's second colour
                    shadow = Shadow(color = palette[1], blurRadius = 16f),
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Fixed synthwave palettes, one picked per title.
private val Palettes = listOf(
    listOf(Color(0xFF12002E), Color(0xFFFF2E9A), Color(0xFFFFB84D), GeliusSpace.cyan),
    listOf(Color(0xFF001A2E), GeliusSpace.cyan, Color(0xFF7657FF), Color(0xFFFF2E9A)),
    listOf(Color(0xFF1A0024), Color(0xFF7657FF), Color(0xFFFF2E9A), Color(0xFF1FC8FF)),
)

/**
 * Each palette slot has one role: [0] the slats, [1] the bloom and the sun's base, [2] the sun's
 * top and [3] the grid lines.
 */
private fun DrawScope.synthwave(palette: List<Color>) {
    // On a 100 px tall canvas the horizon sits at 64 px. The sun's radius is 30% of the width, not
    // the height.
    val horizon = size.height * 0.64f
    val sunRadius = size.width * 0.30f
    // sun: soft outer bloom, solid disc, then horizontal slats cutting through it
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(palette[1].copy(alpha = 0.55f), Color.Transparent),
            center = Offset(size.width / 2f, horizon),
            radius = sunRadius * 2f,
        ),
        radius = sunRadius * 2f,
        center = Offset(size.width / 2f, horizon),
    )
    // The disc fades from palette[2] at its top to palette[1] at the horizon. Its lower half is
    // later covered by the ground rectangle.
    drawCircle(
        brush = Brush.verticalGradient(
            listOf(palette[2], palette[1]),
            startY = horizon - sunRadius,
            endY = horizon,
        ),
        radius = sunRadius,
        center = Offset(size.width / 2f, horizon),
    )
    // Slat i sits at 0.55r - 0.12r·i above the horizon, so i=0 is 0.55r up and i=4 is 0.07r up.
    // Thickness grows from 0.8% to 3.2% of the height, so lower slats cut wider bands.
    repeat(5) { i ->
        val y = horizon - sunRadius * (0.55f - i * 0.12f)
        drawRect(
            color = palette[0],
            topLeft = Offset(0f, y),
            size = Size(size.width, size.height * (0.008f + i * 0.006f)),
        )
    }
    // floor: dark ground, horizontal lines spreading toward the bottom, perspective lines fanning out from the horizon's centre
    drawRect(Color(0xFF05030C), topLeft = Offset(0f, horizon), size = Size(size.width, size.height - horizon))
    // The ground rectangle drawn just before this hides the lower half of the sun and bloom.
    val line = palette[3]
    // Squaring t bunches the lines near the horizon: i=1 lands about 2% of the way down the floor,
    // and i=7 lands on the bottom edge. Alpha rises from about 0.32 to 0.75.
    for (i in 1..7) {
        val t = i / 7f
        val y = horizon + (size.height - horizon) * t * t
        drawLine(
            color = line.copy(alpha = 0.25f + t * 0.5f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = density,
        )
    }
    // Here i - 6 runs from -6 to 6 in quarter-width steps. i=6 drops straight down the centre,
    // while i=0 ends 1.5 widths left of centre, so its visible part is a shallow slope. A stroke
    // width of `density` is 1 dp in pixels.
    repeat(13) { i ->
        val x = size.width / 2f + (i - 6) * size.width / 4f
        drawLine(
            color = line.copy(alpha = 0.5f),
            start = Offset(size.width / 2f, horizon),
            end = Offset(x, size.height),
            strokeWidth = density,
        )
    }
    // This line is drawn last so that it sits over the grid's meeting point, at 1.5 dp.
    drawLine(line, Offset(0f, horizon), Offset(size.width, horizon), strokeWidth = 1.5f * density)
}

/**
 * The neon spectrum: bars driven by layered sine waves with per-bar phase offsets, not by audio
 * data. While paused the bars ease down to a minimal floor.
 */
@Composable
fun SpectrumBars(playing: Boolean, modifier: Modifier = Modifier, bars: Int = 24, colour: Brush = GeliusSpace.neon) {
    // t rises linearly from 0 to 1 every 2400 ms, then jumps back to 0.
    val time = rememberInfiniteTransition(label = "spectrum")
    // one looping clock shared by all bars
    val t by time.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(SPECTRUM_MILLIS, easing = LinearEasing), RepeatMode.Restart),
        label = "t",
    )
    // energy eases between 0 and 1 over 400 ms whenever `playing` flips.
    val energy by animateFloatAsState(if (playing) 1f else 0f, tween(ENERGY_MILLIS), label = "energy")
    androidx.compose.foundation.Canvas(modifier) {
        // Each bar gets a slot of width / bars, with 35% of it as gap. For example, 240 px with 24
        // bars gives a 10 px slot, a 3.5 px gap and a 6.5 px bar.
        val gap = size.width / bars * 0.35f
        val barWidth = size.width / bars - gap
        repeat(bars) { i ->
            val phase = t * 2f * Math.PI.toFloat()
            // The terms span 0.5 ± 0.25 ± 0.20 ± 0.05, so the sum stays between 0 and 1. The
            // whole-number multiples 3, 5 and 11 make every wave finish full cycles, so the
            // restart of t shows no jump.
            val rolling = (kotlin.math.sin(phase * 3 + i * 0.7f) * 0.25f + 0.5f) +
                (kotlin.math.sin(phase * 5 - i * 1.3f) * 0.20f) +
                (kotlin.math.sin(phase * 11 + i * 2.1f) * 0.05f)
            // The scale falls from 1 at the first bar to about 0.67 at the last of 24.
            val shape = 1f - 0.35f * (i.toFloat() / bars) // bass taller, like a spectrum
            // This blends from MIN_BAR at energy 0 to rolling·shape at energy 1. For example,
            // rolling 0.6, shape 0.9 and energy 0.5 give (0.54 - 0.08)·0.5 + 0.08 = 0.31.
            val level = ((rolling * shape - MIN_BAR) * energy + MIN_BAR).coerceIn(MIN_BAR, 1f)
            val h = size.height * level
            // Bars grow up from the bottom edge, and a corner radius of half the bar width rounds
            // the ends fully.
            drawRoundRect(
                brush = colour,
                topLeft = Offset(i * (barWidth + gap), size.height - h),
                size = Size(barWidth, h),
                cornerRadius = CornerRadius(barWidth / 2),
            )
        }
    }
}

/** Mini spectrum mark. */
@Composable
fun NowPlayingMark(playing: Boolean, modifier: Modifier = Modifier) {
    SpectrumBars(playing, modifier.size(18.dp, 16.dp), bars = 3)
}

/**
 * MIN_BAR is the resting height as a fraction of the canvas, which stays visible while paused.
 */
private const val MIN_BAR = 0.08f
private const val SPECTRUM_MILLIS = 2400
private const val ENERGY_MILLIS = 400
private const val TITLE_DIVISOR = 11.0f
private const val SPACING_DIVISOR = 60.0f
