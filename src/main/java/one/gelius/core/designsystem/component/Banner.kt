/*
 * Shows an inline message row that animates in when its text becomes non-null and collapses out
 * when it becomes null. The tone picks a container and content colour pair, and the content colour
 * also drives a small rounded glyph badge so that badge and text match.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusPalette

/**
 * Лёгкий inline-баннер. Показывает [text] с анимацией появления (fade+expand)
 * и затухания. null-текст — плавно скрывается, не занимая места.
 */
@Composable
fun GeliusBanner(
    text: String?,
    modifier: Modifier = Modifier,
    tone: BannerTone = BannerTone.ERROR,
) {
    // Visibility follows text alone; exit uses the quicker motion spec, so hiding finishes faster
    // than showing.
    AnimatedVisibility(
        visible = text != null,
        modifier = modifier,
        enter = fadeIn(GeliusMotion.normal()) + expandVertically(GeliusMotion.normal()),
        exit = fadeOut(GeliusMotion.quick()) + shrinkVertically(GeliusMotion.quick()),
    ) {
        // SUCCESS tints the palette colour at 12% alpha instead of using a theme slot, so the
        // surface behind it shows through.
        val container = when (tone) {
            BannerTone.ERROR -> MaterialTheme.colorScheme.errorContainer
            BannerTone.INFO -> MaterialTheme.colorScheme.primaryContainer
            BannerTone.SUCCESS -> GeliusPalette.Success.copy(alpha = 0.12f)
        }
        // For SUCCESS the content colour is the same palette colour at full opacity, read against
        // its own faint tint.
        val content = when (tone) {
            BannerTone.ERROR -> MaterialTheme.colorScheme.onErrorContainer
            BannerTone.INFO -> MaterialTheme.colorScheme.onPrimaryContainer
            BannerTone.SUCCESS -> GeliusPalette.Success
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .background(container)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Dot(tone, content)
            Text(
                text = text.orEmpty(),
                color = content,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Rounded by the theme's extraLarge shape and filled at 18% alpha; the 1 dp top padding lines it
 * up with the top-aligned text.
 */
@Composable
private fun Dot(tone: BannerTone, color: Color) {
    // Маленький индикатор-круг, графика без ресурсов.
    Box(
        modifier = Modifier
            .padding(top = 1.dp)
            .size(18.dp)
            .clip(MaterialTheme.shapes.extraLarge)
            .background(color.copy(alpha = 0.18f)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = when (tone) {
                BannerTone.ERROR -> "!"
                BannerTone.INFO -> "i"
                BannerTone.SUCCESS -> "✓"
            },
            color = color,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
        )
    }
}
