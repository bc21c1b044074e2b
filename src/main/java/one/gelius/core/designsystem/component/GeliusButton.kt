/*
 * Provides the app's three button styles: filled, outlined and text-only. The filled and outlined
 * buttons each keep their own interaction source, watch it for presses, and animate a scale that
 * Compose applies as a draw transform on top of the Material button. Both share a private content
 * builder that stacks the label row and a loading spinner in one box. While loading, each button
 * is disabled, its label is made transparent, and its arrow is dropped.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.geliusPillShape

/**
 * Passed to heightIn, so these are minimum heights; taller content still grows the button.
 */
private val ButtonHeight = 56.dp
private val CompactHeight = 44.dp

/** Minimum height of anything tapped, the Material touch target. */
val geliusTouchTarget = 48.dp

// Pressed/disabled visual-state constants.
private const val PRESSED_SCALE = 0.97f
/**
 * Only the filled button's painted background uses this; its label colour is set separately
 * through the disabled content colour.
 */
private const val DISABLED_ALPHA = 0.38f
/**
 * Alpha for an accent-coloured outline, so a fully opaque accent becomes a 70% opaque 1dp border.
 */
private const val ACCENT_OUTLINE = 0.7f

/** Primary CTA: brush-painted action background, pill shape. */
@Composable
fun GeliusButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    leading: (@Composable RowScope.() -> Unit)? = null,
    trailingArrow: Boolean = false,
    compact: Boolean = false,
) {
    // Shared with the button so presses can drive the scale feedback.
    val interactions = remember { MutableInteractionSource() }
    // Pressed is only true between press and release on this button's own source; a disabled
    // button reports no presses.
    val pressed by interactions.collectIsPressedAsState()
    // Shrink slightly while pressed, only when the button is actionable.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled && !loading) PRESSED_SCALE else 1f,
        animationSpec = GeliusMotion.emphasis(),
        label = "buttonScale",
    )
    // compact: a narrow pill that hugs its content, with a lower minimum height.
    Button(
        onClick = onClick,
        modifier = modifier
            .then(if (compact) Modifier else Modifier.fillMaxWidth())
            .heightIn(if (compact) CompactHeight else ButtonHeight)
            .scale(scale)
            .background(
                brush = GeliusSpace.action,
                shape = geliusPillShape,
                alpha = if (enabled) 1f else DISABLED_ALPHA,
            ),
        enabled = enabled && !loading,
        shape = geliusPillShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.White.copy(alpha = 0.7f),
        ),
        contentPadding = if (compact) PaddingValues(horizontal = 22.dp, vertical = 8.dp) else ButtonDefaults.ContentPadding,
        interactionSource = interactions,
    ) {
        // The content lambda runs in RowScope, so the label, spinner box and arrow sit side by
        // side inside the Material button's row.
        ButtonContent(text = text, loading = loading, leading = leading)
        // The arrow is removed rather than hidden when loading, so a compact button narrows by the
        // arrow plus its 12dp padding; a full-width button keeps its width.
        if (trailingArrow && !loading) {
            Text(
                text = "→",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}

/** Secondary CTA: outlined, same pill language and press feedback as [GeliusButton]. */
@Composable
fun GeliusOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    leading: (@Composable RowScope.() -> Unit)? = null,
    compact: Boolean = false,
    accent: Color? = null, // optional accent for label and outline instead of theme colors
    trailingArrow: Boolean = false,
) {
    // Same press-to-scale wiring as GeliusButton, kept separate so each button tracks only its own
    // presses.
    val interactions = remember { MutableInteractionSource() }
    val pressed by interactions.collectIsPressedAsState()
    // Scale is a draw transform: at 0.97 a 56dp button is drawn about 54.3dp tall while its layout
    // slot stays 56dp.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled && !loading) PRESSED_SCALE else 1f,
        animationSpec = GeliusMotion.emphasis(),
        label = "outlinedButtonScale",
    )
    // Unlike the filled button, the minimum height stays ButtonHeight even when compact; compact
    // changes only width and padding.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.then(if (compact) Modifier else Modifier.fillMaxWidth()).heightIn(ButtonHeight).scale(scale),
        enabled = enabled && !loading,
        shape = geliusPillShape,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = accent ?: MaterialTheme.colorScheme.onSurface,
        ),
        border = BorderStroke(1.dp, SolidColor(accent?.copy(alpha = ACCENT_OUTLINE) ?: MaterialTheme.colorScheme.outline)),
        contentPadding = if (compact) PaddingValues(horizontal = 28.dp, vertical = 8.dp) else ButtonDefaults.ContentPadding,
        interactionSource = interactions,
    ) {
        // Label colour comes from contentColor, so an accent tints the label, spinner row and
        // arrow alike.
        ButtonContent(text = text, loading = loading, leading = leading)
        // Dropped during loading, as in the filled button.
        if (trailingArrow && !loading) {
            Text(
                text = "→",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}

/** Tertiary action: no background. */
@Composable
fun GeliusTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Has no loading, compact or press-scale options; size and padding come from Material's
    // TextButton defaults.
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
    ) {
        // Same label style as the other two buttons, so all three read at one type size.
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Builds the content for the filled and outlined buttons. The Box sizes to the larger of the label
 * row and the spinner, so the label row sets the width.
 */
@Composable
private fun ButtonContent(
    text: String,
    loading: Boolean,
    leading: (@Composable RowScope.() -> Unit)?,
) {
    // Centre alignment places the 18dp spinner over the middle of the label row.
    Box(contentAlignment = Alignment.Center) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The leading slot is not faded during loading, so an icon here stays visible beside
            // the spinner.
            leading?.invoke(this)
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                // Hide (not remove) the label while loading so the button's
                // measured width doesn't jump when switching in/out of the
                // spinner — the spinner floats centered over this same box.
                modifier = Modifier.alphaIf(!loading),
            )
        }
        // Enter fades and scales from 0.7 to full size with the emphasis spec; exit fades and
        // shrinks to 0.7 with the quick spec.
        AnimatedVisibility(
            visible = loading,
            enter = fadeIn(GeliusMotion.quick()) + scaleIn(GeliusMotion.emphasis(), initialScale = 0.7f),
            exit = fadeOut(GeliusMotion.quick()) + scaleOut(GeliusMotion.quick(), targetScale = 0.7f),
        ) {
            // The fixed 18dp size with a 2dp stroke keeps the spinner inside the 44dp compact
            // minimum height.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * Alpha 0 only stops drawing; the element is still measured and placed, which is what keeps the
 * width steady.
 */
private fun Modifier.alphaIf(visible: Boolean): Modifier = if (visible) this else alpha(0f)
