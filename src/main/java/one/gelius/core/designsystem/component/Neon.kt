package one.gelius.core.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace

/**
 * Animated HUD-style parts: staged reveals, HUD labels, decoding and counting
 * text, a pulse dot, a meter and a one-shot scan sweep, timed with
 * [GeliusMotion] easings.
 */

/** Monospace HUD text style (wide tracking) used for section/panel labels. */
val hudStyle: TextStyle = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = FontFamily.Monospace,
    letterSpacing = 0.18.sp * 11,
    lineHeight = 14.sp,
)

private const val REVEAL_RISE = 22f
private const val REVEAL_STEP_MILLIS = 70L
private const val LEAD = 3

/**
 * Staged reveal: fade-up entrance staggered by [index] steps of
 * [REVEAL_STEP_MILLIS], settling on [GeliusMotion.decelerate]. The content
 * fades in from transparent while rising [REVEAL_RISE] dp into place.
 */
fun Modifier.reveal(index: Int = 0): Modifier = composed {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // Stagger example: index 3 waits 210 ms before animating. A zero or negative index starts
        // at once.
        delay(index * REVEAL_STEP_MILLIS)
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(easing = GeliusMotion.decelerate),
        )
    }
    graphicsLayer {
        // Alpha is clamped to 0..1. translationY is in pixels, so the dp rise is scaled by
        // density: at progress 0 and density 2 the content starts 44 px low.
        val p = progress.value.coerceIn(0f, 1f)
        alpha = p
        translationY = (1f - progress.value) * REVEAL_RISE * density
    }
}

/** HUD label with a glowing tick: `▬ SPOTS` plus an optional faint rule + trailing value. */
@Composable
fun HudLabel(
    text: String,
    modifier: Modifier = Modifier,
    accent: Color = GeliusSpace.cyan,
    trailing: String? = null,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            Modifier
                .width(14.dp)
                .height(2.dp)
                .background(Brush.horizontalGradient(listOf(accent, Color.Transparent))),
        )
        Text(text.uppercase(), style = hudStyle, color = accent)
        if (trailing != null) {
            // The weighted rule takes the remaining width, which pushes trailing to the row's end.
            Box(
                Modifier
                    .weight(1f)
                    .height(1.dp)
                    .background(accent.copy(alpha = 0.18f)),
            )
            Text(trailing.uppercase(), style = hudStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

private const val DECODE_TOTAL_MILLIS = 900L
private const val DECODE_MIN_STEP = 8L
private const val DECODE_STEP_MILLIS = 28L

/**
 * Streams [text] left-to-right with a cyan leading cursor.
 *
 * The whole string is laid out from the first frame; characters not yet
 * reached are drawn transparent, so the line never reflows while streaming.
 * The per-character step spreads the decode over about [DECODE_TOTAL_MILLIS],
 * clamped between [DECODE_MIN_STEP] and [DECODE_STEP_MILLIS]. Settled text is
 * drawn with [brush] when given, otherwise with [color]. Accessibility
 * services always get the full [text].
 */
@Composable
fun DecodeText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    brush: Brush? = null,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Keyed on text, so a new string restarts from 0 together with the effect below.
    val reveal = remember(text) { mutableIntStateOf(0) }
    LaunchedEffect(text) {
        // Example: 10 characters gives 900 / 10 = 90 ms, clamped to 28 ms. 200 characters gives 4
        // ms, raised to 8 ms. An empty string divides by 1 instead of 0 and gets 28 ms.
        val step =
            (DECODE_TOTAL_MILLIS / text.length.coerceAtLeast(1)).coerceIn(
                DECODE_MIN_STEP,
                DECODE_STEP_MILLIS,
            )
        // Overshoot by the cursor width so the trailing window always clears
        // the last character before the band empties.
        val end = text.length + LEAD
        // The range is inclusive, so there are length + LEAD + 1 steps. At the last step the
        // cursor window lies wholly past the text and every character is settled.
        for (i in 0..end) {
            reveal.intValue = i
            delay(step)
        }
    }
    val shown = remember(text, reveal.intValue) { revealedText(text, reveal.intValue) }
    val textStyle = if (brush != null) style.copy(brush = brush) else style.copy(color = color)
    Text(
        text = shown,
        modifier = modifier.clearAndSetSemantics { this.text = AnnotatedString(text) },
        style = textStyle,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * [text] with the [LEAD] characters before decode index [reached] tinted as
 * the cursor and everything from [reached] on hidden.
 */
fun revealedText(text: String, reached: Int): AnnotatedString = buildAnnotatedString {
    append(text)
    for (i in text.indices) {
        when {
            // Example with reached = 5: indices 2..4 are cyan and 5 onward are transparent.
            // Indices 0..1 have no span, so they take the brush or colour from the text style.
            i >= reached - LEAD && i < reached -> addStyle(SpanStyle(color = GeliusSpace.cyan), i, i + 1)
            // Reserved but not yet decoded: occupies its final width without
            // rendering, so the line never reflows.
            i >= reached -> addStyle(SpanStyle(color = Color.Transparent), i, i + 1)
        }
    }
}

private const val COUNT_MILLIS = 1100

/**
 * Counts an already-formatted numeric [value] (e.g. "4 176") up from 0 once.
 * Non-numeric values render unchanged.
 */
@Composable
fun CountUpText(
    value: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    val number = value.filter { it.isDigit() }.toLongOrNull()
    // Only digits, whitespace and no-break spaces count. "4 176" animates, but "1,234" or "12%"
    // render unchanged. An empty string, or digits beyond the Long range, give a null number and
    // also render unchanged.
    val isPlain = number != null && value.all { it.isDigit() || it.isWhitespace() || it == '\u00A0' }
    val target = if (isPlain) number else null
    // Non-numeric values start at 1, so the final text shows from the first frame. Keyed on value,
    // so a new value counts up again from 0.
    val progress = remember(value) { Animatable(if (target != null) 0f else 1f) }
    LaunchedEffect(value) {
        if (target != null) {
            progress.animateTo(1f, tween(COUNT_MILLIS, easing = GeliusMotion.decelerate))
        }
    }
    val shown =
        if (target == null || progress.value >= 1f) {
            // The finished state shows value itself, so its exact separators come back even where
            // groupLike groups differently.
            value
        } else {
            // Example: target 4176 at progress 0.5 shows 2088, formatted as "2 088".
            groupLike(value, (target * progress.value).toLong())
        }
    Text(
        text = shown,
        modifier = modifier.clearAndSetSemantics { this.text = AnnotatedString(value) },
        style = style,
        color = color,
        maxLines = 1,
    )
}

/** Formats [n] in groups of three using the first non-digit of [like] as the separator. */
private fun groupLike(like: String, n: Long): String {
    val separator = like.firstOrNull { !it.isDigit() } ?: return n.toString()
    // Example: 4176 reverses to "6714", chunks to "671" and "4", joins to "671 4" and reverses to
    // "4 176". With no separator in like, plain digits are returned.
    return n.toString().reversed().chunked(3).joinToString(separator.toString()).reversed()
}

private const val PULSE_MILLIS = 1600

/** Slow live-presence pulse: a dot with an expanding halo (e.g. "Live band"). */
@Composable
fun PulseDot(
    colour: Color = GeliusSpace.success,
    modifier: Modifier = Modifier,
) {
    val transition = rememberInfiniteTransition(label = "pulse")
    val scale by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = PULSE_MILLIS,
                easing = GeliusMotion.decelerate,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "halo",
    )
    Box(
        modifier
            .size(18.dp)
            .drawBehind {
                drawCircle(
                    color = colour.copy(alpha = (1f - scale) * 0.5f),
                    radius = size.minDimension / 2f * scale,
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(colour),
        )
    }
}

private const val METER_MILLIS = 900

/**
 * Live gauge: a thin channel filling to [fraction], with a glowing leading
 * edge. Animates on first show and on every change.
 */
@Composable
fun NeonMeter(
    fraction: Float,
    modifier: Modifier = Modifier,
    colour: Color = GeliusSpace.cyan,
) {
    // Not keyed, so a later fraction animates from the current fill rather than from 0.
    val filled = remember { Animatable(0f) }
    LaunchedEffect(fraction) {
        filled.animateTo(
            fraction.coerceIn(0f, 1f),
            tween(durationMillis = METER_MILLIS, easing = GeliusMotion.standard),
        )
    }
    Box(
        modifier
            .height(6.dp)
            .clip(CircleShape)
            .background(GeliusSpace.edge.copy(alpha = 0.45f))
            .drawBehind {
                val w = size.width * filled.value
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(colour.copy(alpha = 0.5f), colour),
                        endX = w.coerceAtLeast(1f),
                    ),
                    size = size.copy(width = w),
                )
                // The glow sits on the leading edge. The pill clip trims it at either end.
                drawCircle(
                    color = Color.White.copy(alpha = 0.9f),
                    radius = size.height * 0.45f,
                    center = Offset(w, size.height / 2f),
                )
            },
    )
}

private const val SWEEP_MILLIS = 700
private const val SWEEP_BAND = 0.18f
private const val SWEEP_ALPHA = 0.35f

/**
 * One-shot scan sweep on [trigger] change: a bright band and leading line
 * cross the container once, then nothing. Initial composition never plays it.
 * Band alpha eases out quadratically.
 */
fun Modifier.scanSweep(
    trigger: Any?,
    colour: Color = GeliusSpace.cyan,
): Modifier = composed {
    // Starting at 1 means nothing is drawn until the first trigger change.
    val progress = remember { Animatable(1f) }
    val first = remember { mutableStateOf(trigger) }
    LaunchedEffect(trigger) {
        // On first composition trigger equals the stored value, so no sweep plays. Later changes
        // store the new value and sweep.
        if (trigger == first.value) return@LaunchedEffect
        first.value = trigger
        // A change mid-sweep restarts the sweep from the left edge.
        progress.snapTo(0f)
        progress.animateTo(
            1f,
            tween(durationMillis = SWEEP_MILLIS, easing = GeliusMotion.decelerate),
        )
    }
    drawWithContent {
        // Content is drawn first so the sweep overlays it.
        drawContent()
        val p = progress.value
        if (p < 1f) {
            val band = size.width * SWEEP_BAND
            // x runs from -band to width + band, so the band starts and ends fully outside.
            // Example: width 100 gives band 18 and x from -18 to 118.
            val x = -band + (size.width + 2 * band) * p
            // Example at p = 0.5: fade is 0.75, the line alpha is 0.75 and the band peak alpha is
            // 0.2625.
            val fade = 1f - p * p
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        colour.copy(alpha = fade * SWEEP_ALPHA),
                        Color.Transparent,
                    ),
                    startX = x - band,
                    endX = x + band,
                ),
            )
            drawLine(
                color = colour.copy(alpha = fade),
                start = Offset(x, 0f),
                end = Offset(x, size.height),
                strokeWidth = density * 1.5f,
            )
        }
    }
}
