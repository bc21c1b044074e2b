/*
 * Builds the app's Material 3 theme from two fixed color schemes. GeliusTheme picks the light or
 * dark scheme by a flag, then wraps the content in MaterialTheme with that scheme, the typography
 * from geliusTypography and GeliusShapes, and provides a new GeliusSpacing through
 * LocalGeliusSpacing. Color roles not named in either scheme keep the defaults of lightColorScheme
 * or darkColorScheme.
 */
package one.gelius.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/** Light scheme uses the teal palette on white; dark scheme uses the space tokens. */

private val LightScheme = lightColorScheme(
    primary = GeliusPalette.Teal40,
    onPrimary = GeliusPalette.White,
    primaryContainer = GeliusPalette.Teal95,
    onPrimaryContainer = GeliusPalette.Teal20,
    secondary = GeliusPalette.Teal50,
    onSecondary = GeliusPalette.White,
    secondaryContainer = GeliusPalette.Teal80,
    onSecondaryContainer = GeliusPalette.Teal20,
    tertiary = GeliusPalette.Teal20,
    onTertiary = GeliusPalette.White,
    background = GeliusPalette.White,
    onBackground = GeliusPalette.Ink,
    surface = GeliusPalette.White,
    onSurface = GeliusPalette.Ink,
    surfaceVariant = GeliusPalette.Cloud,
    onSurfaceVariant = GeliusPalette.Slate,
    outline = GeliusPalette.Mist,
    outlineVariant = GeliusPalette.Mist,
    error = GeliusPalette.Danger,
    onError = GeliusPalette.White,
    errorContainer = Color(0xFFFDECEC),
    onErrorContainer = Color(0xFF7A1A1A),
    scrim = GeliusPalette.Ink,
    surfaceContainer = GeliusPalette.Cloud,
    surfaceContainerHigh = GeliusPalette.Teal95,
)

/**
 * Surface and background share the night token, as do outline and outlineVariant, and both
 * container roles share panelHigh, so primary and secondary containers differ only by their
 * on-colors.
 */
private val DarkScheme = darkColorScheme(
    primary = GeliusSpace.blue,
    onPrimary = GeliusPalette.White,
    primaryContainer = GeliusSpace.panelHigh,
    onPrimaryContainer = Color(0xFFDCE6FF),
    secondary = GeliusSpace.violet,
    onSecondary = GeliusPalette.White,
    secondaryContainer = GeliusSpace.panelHigh,
    onSecondaryContainer = Color(0xFFE3DCFF),
    tertiary = GeliusSpace.cyan,
    onTertiary = GeliusSpace.void,
    background = GeliusSpace.night,
    onBackground = GeliusPalette.White,
    surface = GeliusSpace.night,
    onSurface = GeliusPalette.White,
    surfaceVariant = GeliusSpace.panel,
    onSurfaceVariant = GeliusSpace.TextMuted,
    outline = GeliusSpace.edge,
    outlineVariant = GeliusSpace.edge,
    error = GeliusSpace.danger,
    onError = GeliusSpace.void,
    errorContainer = Color(0xFF3A1622),
    onErrorContainer = Color(0xFFFFD6DB),
    scrim = Color(0xFF000000),
    surfaceContainer = GeliusSpace.panel,
    surfaceContainerHigh = GeliusSpace.panelHigh,
)

/**
 * The flag defaults to true, so callers get DarkScheme unless they pass false. Nothing here reads
 * the system setting.
 */
@Composable
fun GeliusTheme(
    useDarkTheme: Boolean = true,
    content: @Composable () -> Unit,
) {
    // LocalGeliusSpacing is a static local, so if a provided value differs from the previous one,
    // everything beneath is recomposed, not only the readers.
    CompositionLocalProvider(LocalGeliusSpacing provides GeliusSpacing()) {
        // The typography comes from a composable call that remembers its result against its font
        // families, so recompositions of this theme normally reuse one Typography.
        MaterialTheme(
            colorScheme = if (useDarkTheme) DarkScheme else LightScheme,
            typography = geliusTypography(),
            shapes = GeliusShapes,
            content = content,
        )
    }
}
