/*
 * Thin wrappers around Material icons and texts for the translator screens. Back, clear and mic
 * are public and take their descriptions from the caller. The internal helpers read their labels
 * from TranslatorStrings.
 */
package one.gelius.feature.translate

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Icons of the translator, the first three shared with the assistant. */
@Composable
fun BackIcon(description: String) = Icon(Icons.AutoMirrored.Outlined.ArrowBack, description)

@Composable
fun ClearIcon(description: String) = Icon(Icons.Outlined.DeleteSweep, description)

/**
 * The description defaults to null, which makes the icon decorative, and the tint defaults to the
 * current content colour.
 */
@Composable
fun MicIcon(
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    description: String? = null,
) = Icon(Icons.Outlined.Mic, description, modifier, tint)

@Composable
internal fun SwapIcon(strings: TranslatorStrings) = Icon(Icons.Outlined.SwapHoriz, strings.swap)

/**
 * The speaker icon is announced with the speak-again label.
 */
@Composable
internal fun Speak(strings: TranslatorStrings) = Icon(Icons.AutoMirrored.Outlined.VolumeUp, strings.speakAgain)

@Composable
internal fun EmptyHint(strings: TranslatorStrings) =
    Text(strings.empty, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

@Composable
internal fun ConfirmLabel(strings: TranslatorStrings) = Text(strings.back)
