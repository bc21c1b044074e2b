/*
 * Wraps content in a pull-to-refresh box whose spinner follows a refreshing flag held here, not by
 * the caller. A pull sets the flag and launches onRefresh in this composable's coroutine scope.
 * The flag is cleared when that suspend call returns or throws.
 */
package one.gelius.core.designsystem.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** Pull to refresh: the indicator stays while [onRefresh] runs. */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun RefreshBox(
    onRefresh: suspend () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The scope is tied to this composable, so a refresh still running when it leaves the
    // composition is cancelled.
    val scope = rememberCoroutineScope()
    var refreshing by remember { mutableStateOf(false) }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            refreshing = true
            scope.launch {
                try {
                    onRefresh()
                } finally {
                    // finally clears the flag also when onRefresh throws or is cancelled, so the
                    // spinner does not stay on.
                    refreshing = false
                }
            }
        },
        modifier = modifier,
        content = content,
    )
}
