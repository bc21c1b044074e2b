package one.gelius.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import org.jetbrains.compose.resources.imageResource
import kotlin.math.PI
import kotlin.math.sin

/**
 * Converts the Place durations, given in seconds, to the milliseconds that tween takes.
 */
private const val MILLIS = 1000

/** Delay between two arrivals, per step of the place's order. */
private const val ARRIVAL_STEP_MILLIS = 260L

private const val ARRIVAL_RISE = 26f
private const val ARRIVAL_SCALE = 0.82f

/**
 * The three showcase products floated free over the ambient field: speaker, smartwatch, earbuds.
 *
 * Each is grounded by a soft pool of light under it and crossed by one traveling glint — the
 * light making one pass across its object.
 */
@Composable
fun ProductTrio(modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val field = this
        Floating(Showcase.SPEAKER, field.maxWidth, field.maxHeight, SPEAKER)
        Floating(Showcase.WATCH, field.maxWidth, field.maxHeight, WATCH)
        Floating(Showcase.EARBUDS, field.maxWidth, field.maxHeight, EARBUDS)
    }
}

@Composable
private fun Floating(product: Showcase, fieldW: Dp, fieldH: Dp, p: Place) {
    // Each product gets its own transition, labelled by name, so the three float independently.
    val transition = rememberInfiniteTransition(label = "float-${product.name}")
    val lift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween((p.hoverSeconds * MILLIS).toInt(), easing = GeliusMotion.standard),
            RepeatMode.Reverse,
        ),
        label = "lift",
    )
    val sway by transition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween((p.swaySeconds * MILLIS).toInt(), easing = GeliusMotion.standard),
            RepeatMode.Reverse,
        ),
        label = "sway",
    )
    // The sweep owns only its share of the cycle, the rest just idles (normalized below).
    val glint by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween((p.glintSeconds * MILLIS).toInt(), easing = LinearEasing),
        ),
        label = "glint",
    )
    // Staggered arrival, once per appearance: each object rises, grows to full size and
    // brightens, in its order, on the emphasis motion.
    val arrival = remember { androidx.compose.animation.core.Animatable(0f) }
    // Keyed on Unit, so the arrival plays once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // The order sets the start of each arrival: 0, 1 and 2 wait 0, 260 and 520 ms.
        delay(p.order * ARRIVAL_STEP_MILLIS)
        arrival.animateTo(1f, GeliusMotion.emphasis())
    }
    // The object's height is a fraction of the field height, and its width follows from the
    // bitmap's ratio.
    val height = fieldH * p.height
    // Each product knows its own intrinsic proportions (a wide speaker vs an upright watch);
    // the box width follows the image instead of clamping it into a foreign aspect.
    val picture = imageResource(product.picture)
    // The height is clamped to 1 so a zero-height bitmap cannot divide by zero.
    val bitmapRatio = picture.width.toFloat() / picture.height.coerceAtLeast(1)
    val width = height * bitmapRatio
    // p.x and p.y are the centre of the object as fractions of the field. Subtracting half the
    // size turns that centre into a top-left offset.
    val positionX = fieldW * p.x - width / 2
    val positionY = fieldH * p.y - height / 2
    Box(
        modifier = Modifier
            .offset(x = positionX, y = positionY)
            .height(height)
            // The grounding pool: a soft shadow that lives directly under the object,
            // tightening and dimming exactly while the object is up — breathing in opposition.
            .drawBehind {
                val lifted = lift
                // The pool's width factor is 0.9 at rest and 0.76 at the top of the hover (0.9 -
                // 0.14), so it tightens as the object rises.
                val baseH = size.height * SHADOW_ASPECT * (SHADOW_WIDTH - lifted * SHADOW_BREATH)
                val baseW = size.width * (SHADOW_WIDTH - lifted * SHADOW_BREATH) * SHADOW_SCALE
                // The pool height is kept to at least 1 px, so the oval and its gradient never
                // collapse to zero height.
                val floor = Size(baseW, baseH.coerceAtLeast(1f))
                // The pool is centred horizontally and starts below the box by 0.4 of its own
                // height.
                val origin = Offset((size.width - floor.width) / 2, size.height + floor.height * SHADOW_DROP)
                drawOval(
                    brush = Brush.radialGradient(
                        colors = listOf(Color.Black.copy(alpha = (0.55f - lifted * 0.20f) * arrival.value), Color.Transparent),
                        center = origin + Offset(floor.width / 2, floor.height / 2),
                        radius = floor.width / 2,
                    ),
                    topLeft = origin,
                    size = floor,
                )
                // The arrival also lights a thin rim around the pool, in magenta.
                drawOval(
                    color = GeliusSpace.magenta.copy(alpha = arrival.value * 0.25f),
                    topLeft = origin,
                    size = floor,
                    style = Stroke(width = density),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Image(
            bitmap = picture,
            contentDescription = product.description,
            modifier = Modifier
                .height(height)
                .graphicsLayer {
                    // Arrival: invisible until its slot, then rise + grow into place.
                    val a = arrival.value
                    // This keeps alpha within 0..1 even if the arrival value lands outside that
                    // range.
                    alpha = a.coerceIn(0f, 1f)
                    // Hover lifts the image by up to riseDp, while arrival starts it ARRIVAL_RISE
                    // dp lower and settles to 0 when a = 1. Density converts these dp values to
                    // pixels.
                    translationY = ((-lift * p.riseDp) + (1f - a) * ARRIVAL_RISE) * density
                    rotationZ = p.stanceDegrees + sway * p.leanDegrees
                    // The scale grows from 0.82 at a = 0 to 1.0 at a = 1.
                    val arriving = ARRIVAL_SCALE + (1f - ARRIVAL_SCALE) * a
                    scaleX = arriving
                    scaleY = arriving
                    // SrcAtop in the glint needs an offscreen layer, so the band blends with the
                    // picture's own pixels and not with what lies behind the box.
                    compositingStrategy = CompositingStrategy.Offscreen
                }
                // The glint: a diagonal band of light that crosses the object in its phase
                // of the cycle — SrcAtop, so it only ever paints where the object is.
                .drawWithContent {
                    drawContent()
                    // The glint runs 0..1 over the whole cycle, so dividing by the share gives a
                    // 0..1 pass only in the first 32% and idles after. With glintSeconds 7.5 the
                    // pass takes 2.4 s and then rests for 5.1 s.
                    val phase = glint / GLINT_SHARE
                    if (phase in 0f..1f) glintAcross(phase)
                },
            // FIT shows each object whole at whatever framing its render has.
            contentScale = ContentScale.Fit,
            filterQuality = FilterQuality.High,
        )
    }
}

/** Draws the glint band for [t] in 0..1 across the object's own bounds. */
private fun DrawScope.glintAcross(t: Float) {
    val band = size.width * GLINT_BAND
    // The band centre travels from -band to width + band, so it starts and ends fully outside the
    // object. For a width of 100 px the band half-width is 22, and x runs from -22 to 122.
    val x = -band + (size.width + band * 2) * t
    // The sine fades the band in and out across the pass. It is 0 at both ends and peaks at
    // GLINT_ALPHA when t = 0.5.
    val peak = GLINT_ALPHA * sin(PI.toFloat() * t)
    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(
                Color.Transparent,
                Color.White.copy(alpha = peak),
                Color.Transparent,
            ),
            start = Offset(x - band, y = 0f),
            end = Offset(x + band, size.height * GLINT_SLANT),
        ),
        blendMode = BlendMode.SrcAtop,
    )
}

private const val POOL_X = 0.5f
private const val POOL_Y = 0.5f

private const val POOL_REACH = 0.62f

/** Height of the pool as a fraction of the object's height. */
private const val SHADOW_ASPECT = 0.09f
private const val SHADOW_SCALE = 1.0f

/** At the top of the hover the pool is this much tighter. */
private const val SHADOW_BREATH = 0.14f

/** How far below the box the pool sits, as a fraction of the pool's own height. */
private const val SHADOW_DROP = 0.4f

private const val SHADOW_LIFT = 0.20f
private const val SHADOW_ALPHA = 0.55f
private const val RIM_ALPHA = 0.25f
private const val POOL_CORE = 0.36f
private const val POOL_EDGE = 0.12f
private const val SHADOW_WIDTH = 0.9f

/** At the apex of the pass the band sits this faint — light, not a strobe. */
private const val GLINT_ALPHA = 0.55f

/** Half the band's width, as a fraction of the object's width. */
private const val GLINT_BAND = 0.22f

/** The pass owns this share of each cycle; the rest is idle. */
private const val GLINT_SHARE = 0.32f

/** The slant of the band, as its bottom-end height fraction. */
private const val GLINT_SLANT = 0.35f

/** The speaker: the hero — big and centered. */
private val SPEAKER = Place(1.0f, 0.5f, 0.5f, 3.4f, 6.2f, 8f, 2f, 0f, 7.5f, 1)

/** Smartwatch, at a slight tilt; the first to arrive. */
private val WATCH = Place(0.6f, 0.27f, 0.58f, 2.7f, 5.1f, 6f, 3f, -7f, 6.2f, 0)

/** Earbuds, the last to arrive. */
private val EARBUDS = Place(0.52f, 0.75f, 0.42f, 3.0f, 5.7f, 7f, 3f, 8f, 8.8f, 2)
