/*
 * Draws a horizontal rule broken by a short label, with the label held centred between two equal
 * lines.
 */
package one.gelius.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusTheme

/** A rule with [text] in its middle, e.g. "or" between two ways in. */
@Composable
fun LabeledDivider(text: String, modifier: Modifier = Modifier) {
    // spacedBy puts a medium-spacing gap on each side of the label.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
    ) {
        // Both rules take weight(1f), so once the label has its natural width they share the rest
        // equally and the label stays centred. A longer label shortens both lines alike.
        HorizontalDivider(Modifier.weight(1f), color = MaterialTheme.colorScheme.outline)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        HorizontalDivider(Modifier.weight(1f), color = MaterialTheme.colorScheme.outline)
    }
}
