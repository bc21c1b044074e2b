package one.gelius.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusTheme

/**
 * A detail page over the animated background: a back button labelled [backLabel], the [title],
 * then [content] in one scrolling column.
 */
@Composable
fun DetailScaffold(
    title: String,
    backLabel: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Spacing is read once, then used both for the padding and for the gap between children.
    val spacing = GeliusTheme.spacing
    GeliusBackground(modifier) {
        // The bar insets come before verticalScroll, so they pad the viewport. The later paddings
        // come after it, so they scroll with the content, and the bottom xLarge gap shows only at
        // the end.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.large)
                .padding(bottom = spacing.xLarge),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            // The back row is inside the scrolling column, so it scrolls off with the content
            // rather than staying pinned.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = backLabel,
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
                Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineSmall)
            }
            // Children of content get the same medium gap as the header row, from spacedBy.
            content()
        }
    }
}
