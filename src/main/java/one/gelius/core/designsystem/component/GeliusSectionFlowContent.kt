/*
 * Lays out a titled section: GeliusSection stacks an optional header above a GlassCard that holds
 * the caller's content, with the theme's small gap between them. When a title is given,
 * GeliusSectionFlowContent builds the header. Its invoke extension runs inside the FlowRow,
 * because it needs that scope to call align. SpaceBetween pushes the accent-and-title row and the
 * optional trailing slot to opposite edges, and FlowRow wraps them onto separate lines when the
 * width is too narrow.
 */
package one.gelius.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusSpacing
import one.gelius.core.designsystem.GeliusTheme

/**
 * A group of related rows: the header (when [title] is given) above a [GlassCard] holding
 * [content].
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
fun GeliusSection(
    modifier: Modifier = Modifier,
    title: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val spacing = GeliusTheme.spacing
    Column(modifier, verticalArrangement = Arrangement.spacedBy(spacing.small)) {
        if (title != null) {
            // The header holder is created on each recomposition that has a title. It keeps no
            // state, only the values passed in.
            val header = GeliusSectionFlowContent(spacing, trailing, title)
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalArrangement = Arrangement.spacedBy(spacing.tiny),
            ) { with(header) { invoke() } }
        }
        // The card reuses the outer column's small spacing, so gaps inside and outside the card
        // match.
        GlassCard(modifier = Modifier.fillMaxWidth(), spacing = spacing.small, content = content)
    }
}

private class GeliusSectionFlowContent(
    private val spacing: GeliusSpacing,
    private val trailing: (@Composable () -> Unit)?,
    private val title: String,
) {

    @androidx.compose.runtime.Composable
    @OptIn(ExperimentalLayoutApi::class)
    operator fun FlowRowScope.invoke() {
        Row(
            modifier = Modifier.align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.spacedBy(spacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 3 by 16 dp bar, painted with the accent, marks the start of the section.
            Box(
                modifier =
                    Modifier
                        .size(width = 3.dp, height = 16.dp)
                        .background(GeliusSpace.accentVertical),
            )
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // Without a trailing slot, the FlowRow holds one item, and SpaceBetween places it at the
        // start.
        if (trailing != null) {
            // Vertical centering keeps the trailing content level with the title row when both
            // share a line.
            Box(modifier = Modifier.align(Alignment.CenterVertically)) {
                trailing()
            }
        }
    }
}
