package one.gelius.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import one.gelius.core.designsystem.GeliusSpace

private const val RINGS = 4
private const val TICKS = 72
private const val TICKS_PER_LABEL = 9

/** One full rotation of the sweep arm. */
private const val SWEEP_MILLIS = 3_600

/** One expanding ping from the user. */
private const val PING_MILLIS = 2_800

/**
 * Where professionals sit, as a fraction of the screen's radius: close ones near
 * the centre, far ones out at the rim.
 */
private const val MIN_DISTANCE = 0.22f
private const val MAX_DISTANCE = 0.86f

/** How much of the half-size the grid reaches. */
private const val REACH = 0.96f

/**
 * The Gelius radar search signature — a dark, breathing scope that makes "find me
 * specialists" feel like a scan rather than a spinner.
 *
 * Pure Canvas, no textures, so it stays light.
 *
 * The concentric rings and compass ticks are the chrome; two things bring it alive.
 * The **sweep** is a conic wedge — brightest at the arm, fading to nothing behind
 * it — meaning "we are looking now". The **blips** fade with the line's age, so the
 * screen holds a faint afterglow of who was just seen.
 *
 * Which specialists the blips show is not invented here. When they carry real
 * people ([RadarBlip.key]), the same key always lands in the same place.
 *
 * [description] is the content description for the whole scope.
 */
@Composable
fun RadarScan(
    modifier: Modifier = Modifier,
    blips: List<RadarBlip> = emptyList(),
    description: String = "",
) {
    // A single transition drives both loops. The sweep and ping periods differ, so the two drift
    // in and out of phase instead of locking together.
    val transition = rememberInfiniteTransition(label = "radar")
    val sweep by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(SWEEP_MILLIS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sweep",
    )
    // Runs independently of the sweep. Its phase is the radius of the expanding ping as a fraction
    // of the dial.
    val ping by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(PING_MILLIS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ping",
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .semantics { this.contentDescription = description },
    ) {
        // The centre and radius are recomputed on every draw, so the scope follows size changes
        // without any extra state.
        val centre = Offset(size.width / 2f, size.height / 2f)
        // Uses the shorter side so the dial always fits inside a non-square canvas. REACH leaves a
        // small margin so the rim's hairline is not clipped.
        val radius = min(size.width, size.height) / 2f * REACH
        // Turns the 0..1 sweep phase into degrees. Drawing rotation and blip bearings both use
        // this same angle, measured clockwise from east in screen coordinates, so the arm crosses
        // a blip exactly when the blip is brightest.
        val headDegrees = sweep * FULL_TURN

        drawGlow(centre, radius)
        drawGrid(centre, radius)

        // Pings first, so the sweep and blips draw over them.
        drawPings(centre, radius, ping)

        drawSweep(centre, radius, headDegrees)

        // Blips are drawn after the sweep, so the wedge never tints them.
        blips.forEach { drawBlip(centre, radius, it, headDegrees) }

        // The phone dot is drawn last, so it stays on top at the centre where the pings start.
        drawPhone(centre)
    }
}

private fun DrawScope.drawGlow(centre: Offset, radius: Float) {
    // A dull pool of light behind the dial, so it reads as a screen rather than a
    // drawing floating on the page.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                GeliusSpace.cyan.copy(alpha = 0.16f),
                GeliusSpace.violet.copy(alpha = 0.06f),
                Color.Transparent,
            ),
            center = centre,
            radius = radius * 1.15f,
        ),
        radius = radius * 1.15f,
        center = centre,
    )
}

private fun DrawScope.drawGrid(centre: Offset, radius: Float) {
    val hairline = 1.dp.toPx()

    // Range rings. The outer one is the dial's edge and reads brighter.
    for (ring in 1..RINGS) {
        // Only the outermost ring uses the brighter alpha.
        val alpha = if (ring == RINGS) 0.50f else 0.22f
        drawCircle(
            color = GeliusSpace.cyan.copy(alpha = alpha),
            radius = radius * ring / RINGS,
            center = centre,
            style = Stroke(width = hairline),
        )
    }

    // Two diameters cross the dial like hands on a face.
    val axis = GeliusSpace.cyan.copy(alpha = 0.16f)
    drawLine(
        axis,
        Offset(centre.x - radius, centre.y),
        Offset(centre.x + radius, centre.y),
        strokeWidth = hairline,
    )
    drawLine(
        axis,
        Offset(centre.x, centre.y - radius),
        Offset(centre.x, centre.y + radius),
        strokeWidth = hairline,
    )

    // Compass ticks. Every one is faint, but every ninth reaches further in and
    // draws a little brighter — so the eye sees eighth-turns without the dial
    // turning into a ruler.
    repeat(TICKS) { index ->
        val radians = index * (Math.PI * 2.0 / TICKS)
        // With 72 ticks and one in nine labelled, the labelled ticks fall every 45 degrees:
        // indices 0, 9, 18 and so on, eight in all.
        val isLabelled = index % TICKS_PER_LABEL == 0
        // Ticks run inward from the rim. Labelled ones are 8 dp long and the rest are 4 dp.
        val inner = radius - if (isLabelled) 8.dp.toPx() else 4.dp.toPx()
        drawLine(
            color = GeliusSpace.cyan.copy(alpha = if (isLabelled) 0.60f else 0.30f),
            start = Offset(
                x = centre.x + cos(radians).toFloat() * inner,
                y = centre.y + sin(radians).toFloat() * inner,
            ),
            end = Offset(
                x = centre.x + cos(radians).toFloat() * radius,
                y = centre.y + sin(radians).toFloat() * radius,
            ),
            strokeWidth = hairline,
        )
    }
}

/**
 * The second ring's phase is wrapped back into [0, 1), so it never grows past the rim. Alpha and
 * stroke width both shrink as a ring grows. The +0.5 px keeps the stroke from reaching zero at p =
 * 1.
 */
private fun DrawScope.drawPings(centre: Offset, radius: Float, phase: Float) {
    // Two rings, half a cycle apart.
    listOf(phase, (phase + 0.5f) % 1f).forEach { p ->
        val alpha = 0.55f * (1f - p)
        drawCircle(
            color = GeliusSpace.magenta.copy(alpha = alpha),
            radius = radius * p,
            center = centre,
            style = Stroke(width = 2.dp.toPx() * (1f - p) + 0.5f),
        )
    }
}

/**
 * The arm itself: a comet. A wedge of gradient fading away behind it, and a
 * line-bright leading edge — so direction reads at a glance.
 */
private fun DrawScope.drawSweep(centre: Offset, radius: Float, headDegrees: Float) {
    // Everything in this block is drawn with the arm at angle 0 and then rotated to the current
    // heading. That is why the edge line can be fixed due east.
    withTransform({ rotate(degrees = headDegrees, pivot = centre) }) {
        // The wedge swallows the whole disc; the transparent stops are what make
        // it a sweep rather than a fan of spokes.
        drawCircle(
            brush = Brush.sweepGradient(
                0f to Color.Transparent,
                TRAIL_START to Color.Transparent,
                1f to GeliusSpace.cyan.copy(alpha = 0.50f),
                center = centre,
            ),
            radius = radius,
            center = centre,
        )

        // The leading edge: always due east of the centre in local coordinates,
        // and always pointing the way the sweep goes.
        drawLine(
            brush = Brush.horizontalGradient(
                colors = listOf(GeliusSpace.cyan.copy(alpha = 0.15f), GeliusSpace.cyan),
                startX = centre.x,
                endX = centre.x + radius,
            ),
            start = centre,
            end = Offset(centre.x + radius, centre.y),
            strokeWidth = 2.dp.toPx(),
        )
    }
}

private fun DrawScope.drawBlip(
    centre: Offset,
    radius: Float,
    blip: RadarBlip,
    headDegrees: Float,
) {
    // Bearing and distance depend only on the blip's key and strength. The same blip therefore
    // stays put from frame to frame and across recompositions.
    val (bearing, distance) = blipPlace(blip)

    // Bearings are stored in degrees, but cos and sin take radians.
    val radians = bearing * (Math.PI / 180.0)
    val position = Offset(
        centre.x + cos(radians).toFloat() * radius * distance,
        centre.y + sin(radians).toFloat() * radius * distance,
    )

    // How lit this blip is right now: full at the instant the sweep crosses it,
    // easing to a faint afterglow over the rest of the turn.
    val lit = blipLight(bearing, headDegrees)

    // The afterglow is wider than the blip, so it stays visible long after.
    drawCircle(
        color = GeliusSpace.success.copy(alpha = 0.22f * lit),
        radius = 16.dp.toPx() * (0.7f + 0.3f * lit),
        center = position,
    )
    drawCircle(
        color = GeliusSpace.success.copy(alpha = lit),
        radius = 4.5f.dp.toPx(),
        center = position,
    )
    drawCircle(
        color = Color.White.copy(alpha = lit),
        radius = 1.8f.dp.toPx(),
        center = position,
    )
}

/**
 * You are at the centre: a dot for the phone itself.
 */
private fun DrawScope.drawPhone(centre: Offset) {
    drawCircle(
        color = GeliusSpace.cyan.copy(alpha = 0.30f),
        radius = 9.dp.toPx(),
        center = centre,
    )
    drawCircle(
        color = GeliusSpace.cyan,
        radius = 4.dp.toPx(),
        center = centre,
    )
}

/**
 * Where a blip sits, as an angle in degrees and a distance as a fraction of the
 * radius. Deterministic in the blip but spread around the dial; stronger blips
 * sit nearer the centre.
 */
fun blipPlace(blip: RadarBlip): Pair<Float, Float> {
    // Non-negative hash times the golden angle, folded onto the dial.
    val bearing = (blip.key.hashCode().toLong() and MASK) * GOLDEN_ANGLE % FULL_TURN
    // Out-of-range strengths are clamped, so every blip stays between MIN_DISTANCE and
    // MAX_DISTANCE.
    val nearness = blip.strength.coerceIn(0f, 1f)
    // Linear map from strength to distance. Strength 0 gives 0.86 (the rim), strength 1 gives
    // 0.22, and 0.5 gives 0.54.
    val distance = MAX_DISTANCE - (MAX_DISTANCE - MIN_DISTANCE) * nearness
    return bearing to distance
}

/**
 * How lit a blip is for a sweep at [head], as a fraction of full
 * brightness. A faint resting light means it is never quite off.
 */
fun blipLight(bearing: Float, head: Float): Float {
    // Folds head minus bearing into [0, 360) even when the difference is negative, because
    // Kotlin's % keeps the dividend's sign. With head 10 and bearing 350, (10 - 350) % 360 is
    // -340, plus 360 and a second % gives 20 degrees behind.
    val behind = ((head - bearing) % FULL_TURN + FULL_TURN) % FULL_TURN
    // 1 just as the sweep crosses the blip, falling linearly toward 0 as the blip drifts a full
    // turn behind. With 20 degrees behind it is about 0.944.
    val just = 1f - behind / FULL_TURN
    // Squaring makes the light fall off fast right after the crossing, then flatten out. The
    // result stays within [RESTING_LIGHT, 1], so with 0.944 it is 0.7 * 0.892 + 0.3, about 0.92.
    return (1f - RESTING_LIGHT) * just * just + RESTING_LIGHT
}

/** The golden angle, rounded to whole degrees, which spreads successive points without clumping. */
private const val GOLDEN_ANGLE = 137L
/**
 * Clears the sign bit of the widened hash so the product stays non-negative and % lands in [0,
 * 360). With a hash of -1, the mask gives 2147483647, and times 137 that still fits in a Long.
 */
private const val MASK = 0x7FFF_FFFFL
private const val FULL_TURN = 360f

/** Where the wedge behind the arm begins, as a fraction of the turn. */
private const val TRAIL_START = 0.72f
/**
 * The minimum fraction of full brightness that blipLight returns.
 */
private const val RESTING_LIGHT = 0.30f
