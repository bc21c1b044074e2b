package one.gelius.core.designsystem.component

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace

/**
 * Clean product photograph, where goods simply sit centred on their image with no
 * card, ring or backdrop around them.
 *
 * Shows the real product photograph when there is one, or the placeholder vector at
 * a small scale when there is not, tinted with the brand gradient so the empty state
 * reads designed rather than broken.
 *
 * Beneath the goods a soft cyan-to-violet pool is drawn. Above it the photograph
 * breathes on a slow loop ([GeliusMotion.standard]) — a small vertical lift with a
 * matching shadow change.
 */
@Composable
fun ProductShot(
    imageUrl: String,
    contentDescription: String,
    size: Dp,
    modifier: Modifier = Modifier,
    hovering: Boolean = true,
    placeholder: ImageVector = Icons.Outlined.Headphones,
) {
    // The same hover modifier goes to both the photograph and the placeholder, so whichever one
    // shows rises with the shadow.
    ProductStage(size = size, modifier = modifier, hovering = hovering) { hover ->
        RemoteImage(
            url = imageUrl,
            contentDescription = contentDescription,
            placeholder = {
                Icon(
                    imageVector = placeholder,
                    contentDescription = contentDescription,
                    modifier = hover
                        .size(size * PLACEHOLDER_SHARE)
                        .neonTint(),
                    tint = Color.White,
                )
            },
            modifier = hover.fillMaxSize().padding(size * FRAME_SHARE),
        )
    }
}

/**
 * Shared stage for product renderings: the gradient pool, the hovering shadow, the
 * colour-drawn rim, and the placement of [content] above all of them.
 */
@Composable
fun ProductStage(
    size: Dp,
    modifier: Modifier = Modifier,
    hovering: Boolean = true,
    content: @Composable BoxScope.(hover: Modifier) -> Unit,
) {
    // One breathing cycle drives the lift above and the shadow below.
    val lift = if (hovering) {
        // Reverse runs 0 to 1 and back, so one full rise and fall takes twice HOVER_MILLIS, 5200
        // ms.
        rememberInfiniteTransition(label = "hover").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(HOVER_MILLIS, easing = GeliusMotion.standard),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "lift",
        )
    } else {
        // A still value of 0 keeps the same State type as the animated branch. The product then
        // rests at its lowest point with the widest, darkest shadow.
        remember { mutableFloatStateOf(0f) }
    }

    Box(
        modifier = modifier
            .size(size)
            .drawBehind {
                // Reading the state inside the draw lambda means each animation frame only
                // redraws. The composable itself does not recompose.
                val t = lift.value
                // The pool: blues and violets bleeding softly onto the background.
                // No hard edge, no ring — just light.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            GeliusSpace.cyan.copy(alpha = POOL_CORE),
                            GeliusSpace.violet.copy(alpha = POOL_EDGE),
                            Color.Transparent,
                        ),
                        center = center,
                        radius = this.size.minDimension * POOL_REACH,
                    ),
                    radius = this.size.minDimension * POOL_REACH,
                    center = center,
                )

                // The shadow, narrowing and fading as the product lifts over it.
                val shadow = Size(this.size.width * (SHADOW_WIDTH - SHADOW_BREATH * t), this.size.height * SHADOW_HEIGHT)
                // This centres the shadow horizontally. For a 200 px box at t = 0 the shadow is
                // 124 × 18 px at (38, 176). At t = 1 it narrows to 108 px at x = 46, and its alpha
                // drops from 0.55 to 0.40.
                val shadowAt = Offset((this.size.width - shadow.width) / 2f, this.size.height * SHADOW_Y)
                drawOval(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = SHADOW_ALPHA - 0.15f * t),
                            Color.Transparent,
                        ),
                        center = shadowAt + Offset(shadow.width / 2f, shadow.height / 2f),
                        radius = shadow.width / 2f,
                    ),
                    topLeft = shadowAt,
                    size = shadow,
                )

                // The rim: a thin outline drawn around the shadow.
                drawOval(
                    color = GeliusSpace.magenta.copy(alpha = RIM_ALPHA),
                    topLeft = shadowAt,
                    size = shadow,
                    style = Stroke(width = density),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // Scoped to this one block: an unscoped receiver here would lift the
        // rim and the pool with it.
        content(Modifier.graphicsLayer { translationY = -lift.value * HOVER_DP * density })
    }
}

/** The vector placeholder painted in the brand gradient rather than a flat muted tint. */
private fun Modifier.neonTint(): Modifier = graphicsLayer {
    // Offscreen compositing gives the icon its own layer. SrcAtop then blends only against the
    // icon's pixels, not against whatever is drawn beneath, so the gradient cannot spill onto the
    // background.
    compositingStrategy = CompositingStrategy.Offscreen
}.drawWithContent {
    // Order matters: the icon must be drawn first. SrcAtop keeps the gradient only where
    // destination pixels already exist, so it takes the icon's shape.
    drawContent()
    drawRect(
        brush = Brush.linearGradient(
            listOf(GeliusSpace.cyan, GeliusSpace.violet, GeliusSpace.magenta),
        ),
        blendMode = BlendMode.SrcAtop,
    )
}

private const val HOVER_MILLIS = 2600
/**
 * This is in dp and is multiplied by density in the graphics layer. The peak lift is 6 dp upward,
 * since translation is negative.
 */
private const val HOVER_DP = 6f
private const val POOL_CORE = 0.38f
private const val POOL_EDGE = 0.14f
/**
 * This is more than half the smaller side, so the pool reaches slightly past the box edges.
 * drawBehind does not clip it.
 */
private const val POOL_REACH = 0.55f
private const val SHADOW_WIDTH = .62f
private const val SHADOW_HEIGHT = .09f
private const val SHADOW_Y = .88f
private const val SHADOW_ALPHA = .55f
private const val SHADOW_BREATH = .08f
private const val RIM_ALPHA = .22f
/**
 * The placeholder takes 56% of the stage. A full-size photograph keeps a 4% inset on each side,
 * from FRAME_SHARE.
 */
private const val PLACEHOLDER_SHARE = .56f
private const val FRAME_SHARE = .04f
