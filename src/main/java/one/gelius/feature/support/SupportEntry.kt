/*
 * Renders the support entry as a full-width tappable card holding a support icon, a title and
 * unread-count caption, an optional count badge and a trailing arrow. The caller supplies the
 * unread count, the display strings and the click action.
 */
package one.gelius.feature.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusCountBadge
import one.gelius.core.designsystem.component.GeliusIconBadge
import one.gelius.core.designsystem.component.GlassCard

/**
 * The support entry card: a title, a caption for the unread count and, when there are
 * unread messages, a count badge. Tapping calls [onClick].
 */
@Composable
fun SupportEntryCard(unread: Int, strings: SupportStrings, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val spacing = GeliusTheme.spacing
    // fillMaxWidth is appended after the caller's modifier, so the card always spans the available
    // width, and the whole card is the click target.
    GlassCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        // Children are centred vertically and separated by the theme's medium spacing.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            GeliusIconBadge(imageVector = Icons.Outlined.SupportAgent)
            // weight(1f) gives the text column all width left over after the icon, badge and
            // arrow, which pushes those to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = strings.widgetSupport,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The caption receives the raw count, zero included, so its wording for each count
                // is up to supportCaption.
                Text(
                    text = strings.supportCaption(unread),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The badge appears only for positive counts: unread = 3 shows a badge of 3, while 0
            // or a negative value shows none.
            if (unread > 0) GeliusCountBadge(count = unread)
            // With a null content description, accessibility services skip the arrow.
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
