/*
 * Draws an animated glowing sphere with three tilted elliptical orbits, each carrying a comet with
 * a fading tail, and centres the caller's content on top. One infinite transition drives two
 * values: a slow linear turn that sets each comet's angle, and a breath that pulses the core's
 * opacity and size. The clamped power value feeds three helpers that scale everything together:
 * litColour blends each hue toward GeliusSpace.edge, dimmed keeps a floor of orbit brightness, and
 * spun blends the live angle toward a fixed resting angle. The ring function then draws each
 * orbit's faint outline, segmented tail and comet inside a rotation by its tilt.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import one.gelius.core.designsystem.GeliusSpace
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** Доля яркости орбит, которая остаётся у заснувшей сферы. */
private const val ASLEEP_SHARE = 0.45f

/**
 * Breath adds up to this much core opacity at full power, so 0.5 rises to 0.62 at breath 1.
 */
private const val BREATH = 0.12f
/**
 * Orbit position, in turns, where a fully asleep sphere stops; 0.12 turns puts the comet head at
 * 43.2 degrees.
 */
private const val RESTING_TURN = 0.12f
/**
 * These are the ring's half-height and half-width as multiples of the orbit radius, so the
 * innermost ring reaches 1.7 × radius to each side and 0.55 × radius up and down.
 */
private const val RING_HEIGHT_RATIO = 0.55f
private const val RING_WIDTH_RATIO = 1.7f
/**
 * Core opacity at the centre and at the violet gradient stop, both multiplied by power before
 * drawing.
 */
private const val SPHERE_CORE = 0.5f
private const val SPHERE_EDGE = 0.16f
/**
 * Sphere radius as a share of the canvas's shorter side.
 */
private const val SPHERE_RATIO = 0.36f

/** Длина хвоста кометы, в градусах. */
private const val TAIL_DEGREES = 150f

/** Слои хвоста: чем короче, тем ближе к настоящему градиенту вдоль орбиты. */
private const val TAIL_SEGMENTS = 14
/**
 * Half of one breath cycle, because Reverse runs it up and back, so a full pulse lasts 6.4 s.
 */
private const val BREATH_MILLIS = 3200
/**
 * Time for one full revolution of an orbit with multiplier 1.
 */
private const val TURN_MILLIS = 14_000

/**
 * Живая сфера: ядро дышит, орбиты несут кометы.
 *
 * [power] — насколько сфера «проснулась»: 0 — ядро гаснет, орбиты тускнеют и замирают, 1 — живет вполную.
 */
@Composable
fun OrbitHero(
    modifier: Modifier = Modifier,
    power: Float = 1f,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // turn restarts from 0 after 20, where every orbit (1×, 0.7× and 0.45×) has made whole turns,
    // so the loop has no visible jump.
    val transition = rememberInfiniteTransition(label = "orbit")
    val turn = transition.animateFloat(
        initialValue = 0f,
        targetValue = 20f,
        animationSpec = infiniteRepeatable(
            tween(TURN_MILLIS * 20, easing = LinearEasing),
            RepeatMode.Restart,
        ),
        label = "turn",
    )
    val breath = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(BREATH_MILLIS, easing = LinearEasing),
            RepeatMode.Reverse,
        ),
        label = "breath",
    )

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centre = Offset(size.width / 2f, size.height / 2f)
            val radius = min(size.width, size.height) * SPHERE_RATIO
            // Clamped so that a power outside 0..1 cannot push opacities past their full values or
            // run the colour and angle blends backwards.
            val alive = power.coerceIn(0f, 1f)

            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        litColour(alive, GeliusSpace.glow)
                            .copy(alpha = (SPHERE_CORE + BREATH * breath.value * alive) * alive),
                        litColour(alive, GeliusSpace.violet).copy(alpha = SPHERE_EDGE * alive),
                        Color.Transparent,
                    ),
                    center = centre,
                    radius = radius * (1f + 0.06f * breath.value * alive),
                ),
                radius = radius * (1f + 0.06f * breath.value * alive),
                center = centre,
            )

            // Три орбиты: у каждой свои наклон, толщина линии, вращение и цвет.
            ring(centre, radius, -18f, 3f, spun(alive, turn.value), litColour(alive, GeliusSpace.cyan), dimmed(alive, 0.95f))
            ring(centre, radius * 1.12f, 14f, 1.5f, spun(alive, -turn.value * 0.7f), litColour(alive, GeliusSpace.blue), dimmed(alive, 0.55f))
            ring(centre, radius * 1.24f, -4f, 1f, spun(alive, turn.value * 0.45f), litColour(alive, GeliusSpace.magenta), dimmed(alive, 0.5f))
        }

        // Drawn after the Canvas, so the caller's content lies above the sphere, centred by the
        // Box.
        content()
    }
}

/**
 * At alive 0 every hue becomes GeliusSpace.edge, and at 1 it is the hue itself; values between mix
 * linearly.
 */
private fun litColour(alive: Float, colour: Color): Color =
    lerp(GeliusSpace.edge, colour, alive)

/**
 * Keeps a floor of brightness: at alive 0 the alpha drops to 45%, at 0.5 to 72.5%, and at 1 it
 * stays whole.
 */
private fun dimmed(alive: Float, alpha: Float): Float =
    alpha * (ASLEEP_SHARE + (1f - ASLEEP_SHARE) * alive)

/** Гаснет вместе со сферой: при [power] 0 остаётся [ASLEEP_SHARE] непрозрачности. */
fun Modifier.asleep(power: Float): Modifier = graphicsLayer { alpha = dimmed(power.coerceIn(0f, 1f), 1f) }

/** Заснувшая сфера не вращается: орбиты замирают в положении покоя. */
private fun spun(alive: Float, angle: Float): Float =
    angle * alive + RESTING_TURN * (1f - alive)

/**
 * Draws one orbit. Spin is in turns, and everything inside the rotation, comet included, is tilted
 * by tilt degrees around centre.
 */
private fun DrawScope.ring(
    centre: Offset,
    radius: Float,
    tilt: Float,
    width: Float,
    spin: Float,
    colour: Color,
    alpha: Float,
) {
    val horizontal = radius * RING_WIDTH_RATIO
    val vertical = radius * RING_HEIGHT_RATIO
    val topLeft = Offset(centre.x - horizontal, centre.y - vertical)
    val oval = Size(horizontal * 2, vertical * 2)
    // Line width is given in dp and converted to pixels here.
    val stroke = width * density
    // One turn is 360 degrees, so spin 1.5 puts the head at 540 degrees, the same spot as 180.
    val head = spin * 360f

    rotate(tilt, centre) {
        // Еле видимое «тело» орбиты — её след на фоне.
        drawOval(
            color = colour.copy(alpha = alpha * 0.14f),
            topLeft = topLeft,
            size = oval,
            style = Stroke(width = stroke),
        )
        // Хвост — слегка перекрывающиеся сегменты дуги, яркость растёт
        // квадратично к голове.
        val span = TAIL_DEGREES
        // Each segment sweeps 150/14 ≈ 10.7 degrees plus 0.5 of overlap to hide seams, so the last
        // segment ends half a degree past the head.
        for (i in 0 until TAIL_SEGMENTS) {
            // Segment i takes share (i+1)/14, so the oldest segment gets alpha/196 and the last
            // one gets full alpha.
            val share = (i + 1f) / TAIL_SEGMENTS
            drawArc(
                color = colour.copy(alpha = alpha * share * share),
                startAngle = head - span + span * i / TAIL_SEGMENTS,
                sweepAngle = span / TAIL_SEGMENTS + 0.5f,
                useCenter = false,
                topLeft = topLeft,
                size = oval,
                style = Stroke(width = stroke),
            )
        }
        // Сама комета — яркая точка в голове хвоста.
        val rad = head * PI.toFloat() / 180f
        // Polar radius of the ellipse at angle rad: a·b / sqrt((b·cos)² + (a·sin)²). At 90 degrees
        // cos is 0 and the result is vertical, so the comet sits directly below the centre,
        // because y grows downward.
        val denom = sqrt(
            (vertical * cos(rad)) * (vertical * cos(rad)) +
                (horizontal * sin(rad)) * (horizontal * sin(rad)),
        )
        val cometRadius = horizontal * vertical / denom
        val comet = Offset(
            centre.x + cometRadius * cos(rad),
            centre.y + cometRadius * sin(rad),
        )
        // Soft halo four strokes wide under the white core; both are drawn after the tail, so they
        // lie on top of it.
        drawCircle(
            color = colour.copy(alpha = alpha * 0.35f),
            radius = stroke * 4f,
            center = comet,
        )
        drawCircle(
            color = Color.White.copy(alpha = alpha),
            radius = stroke * 1.2f,
            center = comet,
        )
    }
}
