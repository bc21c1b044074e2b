/*
 * Shows a panel that fades and scales into view while a mode switch runs, with a round disc
 * centered above a title and a caption. The outcome argument drives three things together: the
 * disc fill chosen by discBrush, the glyph swapped inside a Crossfade, and whether Ripples is
 * drawn behind the disc. No state is kept here. Callers move through the phases by changing
 * visible and outcome, and the rings animate only while the outcome is APPLYING, because only then
 * is Ripples in composition.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme

/**
 * Public for callers that size the container; the overlay itself fills whatever space it is given.
 */
val SWITCHING_MIN_HEIGHT = 140.dp

/**
 * The panel grows from 94% to full size while fading in; the exit only fades, with no scale.
 */
private const val ENTER_SCALE = 0.94f
/**
 * Alpha of a ring at phase 0, reduced linearly to zero as the ring reaches the halo edge.
 */
private const val RING_ALPHA = 0.55f
/**
 * The rings are drawn inside this box, so they end at a 42dp radius and start at the disc's 26dp
 * radius, travelling 16dp.
 */
private val HALO = 84.dp
private val DISC = 52.dp
private val GLYPH = 28.dp

/**
 * The time one ring takes to grow. The two rings are half a cycle apart, so a new ring starts
 * every 550 ms.
 */
private const val RIPPLE_MILLIS = 1100

/**
 * Overlay shown while switching: a disc with the outcome glyph (ripples around it while applying),
 * a title and a caption announced as a polite live region.
 */
@Composable
fun GeliusSwitchingOverlay(
    visible: Boolean,
    icon: ImageVector,
    title: String,
    caption: String,
    outcome: SwitchOutcome,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(GeliusMotion.normal()) + scaleIn(GeliusMotion.normal(), initialScale = ENTER_SCALE),
        exit = fadeOut(GeliusMotion.normal()),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(MaterialTheme.shapes.medium)
                .background(GeliusSpace.panelHigh)
                .testTag("mode-switch-effect"),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.tiny),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier.size(HALO),
                    contentAlignment = Alignment.Center,
                ) {
                    // Drawn before the disc, so the disc covers the inner part of each ring. When
                    // outcome leaves APPLYING, Ripples leaves composition and its infinite
                    // transition stops.
                    if (outcome == SwitchOutcome.APPLYING) Ripples()
                    Box(
                        modifier = Modifier
                            .size(DISC)
                            .clip(CircleShape)
                            .background(discBrush(outcome)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Keyed on outcome, so going from APPLYING to DONE fades the caller's icon
                        // out and the check in over the same motion spec.
                        Crossfade(
                            targetState = outcome,
                            animationSpec = GeliusMotion.normal(),
                            label = "switchGlyph",
                        ) { target ->
                            val glyph = when (target) {
                                SwitchOutcome.APPLYING -> icon
                                SwitchOutcome.DONE -> Icons.Outlined.Check
                                SwitchOutcome.FAILED -> Icons.Outlined.Close
                            }
                            // With a null description, accessibility services skip the glyph; the
                            // title and caption carry the state.
                            Icon(
                                imageVector = glyph,
                                contentDescription = null,
                                modifier = Modifier.size(GLYPH),
                                tint = Color.White,
                            )
                        }
                    }
                }
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A polite live region makes accessibility services announce each caption change
                // without cutting off speech already in progress.
                Text(
                    text = caption,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Returns a Brush so solid and gradient fills share one type. APPLYING uses GeliusSpace.action
 * directly, and FAILED's gradient has two equal stops, which paints a flat colour.
 */
private fun discBrush(outcome: SwitchOutcome): Brush = when (outcome) {
    SwitchOutcome.APPLYING -> GeliusSpace.action
    SwitchOutcome.DONE -> Brush.linearGradient(listOf(GeliusSpace.success, GeliusSpace.cyan))
    SwitchOutcome.FAILED -> Brush.linearGradient(listOf(GeliusSpace.danger, GeliusSpace.danger))
}

/** Two rings half a cycle apart that grow from the disc edge to the halo edge while fading out. */
@Composable
private fun Ripples() {
    val transition = rememberInfiniteTransition(label = "ripples")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(RIPPLE_MILLIS, easing = LinearEasing), RepeatMode.Restart),
        label = "ripplePhase",
    )
    Canvas(modifier = Modifier.fillMaxSize()) {
        // The rings start at the disc edge. end uses the canvas, which fills the HALO box, so it
        // is 42dp converted to px.
        val start = DISC.toPx() / 2f
        val end = size.minDimension / 2f
        for (shift in listOf(0f, 0.5f)) {
            // The two rings are half a cycle apart. At phase 0.7, the first ring has p 0.7, alpha
            // 0.165 and radius 26+16×0.7=37.2dp, and the second has p 0.2, alpha 0.44 and radius
            // 29.2dp.
            val p = (phase + shift) % 1f
            val alpha = (1f - p) * RING_ALPHA
            drawCircle(
                color = GeliusSpace.cyan.copy(alpha = alpha),
                radius = start + (end - start) * p,
                style = Stroke(width = 2.dp.toPx()),
            )
        }
    }
}
