package one.gelius.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.RefreshBox

/**
 * The public catalogue: categories, the paged feed (the next page loads when its end shows) and
 * opening an item through [onOpen].
 */
@Composable
internal fun CatalogueScreen(
    controller: CatalogueController,
    onOpen: (CatalogueItem) -> Unit,
    modifier: Modifier = Modifier,
    deviceStrings: DeviceStrings = defaultDeviceStrings,
) {
    val state by controller.state.collectAsStateCompat()
    val spacing = GeliusTheme.spacing
    LaunchedEffect(controller) { controller.load() }

    GeliusBackground(modifier = modifier) {
        RefreshBox(onRefresh = { controller.load(force = true) }) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(spacing.large, spacing.large, spacing.large, BOTTOM_INSET),
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
            ) {
                item {
                    Text(deviceStrings.catalogueTitle, style = MaterialTheme.typography.headlineSmall)
                    Text(deviceStrings.catalogueSubtitle, style = MaterialTheme.typography.bodyMedium)
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item {
                            FilterChip(
                                selected = state.selected == null,
                                onClick = { controller.select(null) },
                                label = { Text(deviceStrings.catalogueAll) },
                            )
                        }
                        items(state.categories, key = { it.slug }) { category ->
                            FilterChip(
                                selected = state.selected == category.slug,
                                onClick = { controller.select(category.slug) },
                                label = { Text(category.name) },
                            )
                        }
                    }
                }
                item { GeliusBanner(text = state.message?.let(deviceStrings::message)) }
                items(state.items, key = { it.key }) { item ->
                    CatalogueCard(item, deviceStrings, onOpen = { onOpen(item) })
                }
                item {
                    when {
                        state.loading || state.loadingMore -> Box(Modifier.fillMaxWidth(), Alignment.Center) {
                            CircularProgressIndicator()
                        }
                        state.isEmpty -> Text(
                            if (state.selected == null) deviceStrings.catalogueEmpty else deviceStrings.categoryEmpty,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Reaching the end of the shown items asks for the next page.
                        state.nextPage != null -> LaunchedEffect(state.nextPage) { controller.loadMore() }
                    }
                }
            }
        }
    }
}

/** Room under the list for the mini player and the bottom bar drawn over it. */
private val BOTTOM_INSET = 180.dp

@Composable
private fun CatalogueCard(item: CatalogueItem, strings: DeviceStrings, onOpen: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onOpen.takeIf { item.isControllable }) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DeviceThumbnail(item.imageUrl, item.name)
            Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
                Text(item.name, style = MaterialTheme.typography.titleMedium)
                when (item.app) {
                    AppSupport.AVAILABLE -> Text(strings.appControlled, style = MaterialTheme.typography.bodySmall, color = GeliusSpace.success)
                    AppSupport.COMING_SOON -> Text(strings.comingSoon, style = MaterialTheme.typography.bodySmall)
                    AppSupport.NONE -> Unit
                }
            }
        }
    }
}
