/*
 * Shows a warranty list screen driven by a WarrantyController. The screen collects the
 * controller's state, asks it to load, and then shows one of four bodies: a spinner, a
 * load-failure text, an empty text, or one card per item. Each card shows the item's name, its
 * colour-coded state, and optional end-date and days-left lines. Only not-activated items also get
 * an activate button, which calls the controller with the item's deviceId. State tracks activation
 * as a single deviceId, so one activation in progress disables the buttons on every card.
 */
package one.gelius.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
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
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GlassCard

@Composable
fun WarrantyScreen(
    controller: WarrantyController,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    deviceStrings: DeviceStrings = defaultDeviceStrings,
) {
    val strings = deviceStrings
    val state by controller.state.collectAsStateCompat()
    // Keyed on the controller, so load runs on first composition and again only when a different
    // controller instance is passed in; ordinary recompositions do not call it again.
    LaunchedEffect(controller) { controller.load() }

    DetailScaffold(
        title = strings.warrantyTitle,
        backLabel = strings.cancel,
        onBack = onBack,
        modifier = modifier,
    ) {
        // The message is mapped through strings.message only when state.message is non-null;
        // otherwise null is passed as the banner text.
        GeliusBanner(
            text = state.message?.let(strings::message),
            tone = BannerTone.ERROR,
        )
        // Branch order matters. Until loaded is true, the failed flag and the items are ignored. A
        // failed load with no items shows the failure text rather than the empty text.
        when {
            !state.loaded -> Box(Modifier.fillMaxWidth().padding(GeliusTheme.spacing.xLarge), Alignment.Center) {
                CircularProgressIndicator()
            }
            state.failed -> Muted(strings.warrantyLoadFailed)
            state.items.isEmpty() -> Muted(strings.warrantyEmpty)
            else -> Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
                // With activating = "A", card A gets busy = true and anyBusy = true, while card B
                // gets busy = false and anyBusy = true. When activating is null, both are false on
                // every card.
                state.items.forEach { warranty ->
                    WarrantyCard(
                        item = warranty,
                        busy = state.activating == warranty.deviceId,
                        anyBusy = state.activating != null,
                        strings = strings,
                        onActivate = { controller.activate(warranty.deviceId) },
                    )
                }
            }
        }
    }
}

@Composable
private fun WarrantyCard(
    item: GadgetWarranty,
    busy: Boolean,
    anyBusy: Boolean,
    strings: DeviceStrings,
    onActivate: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp, corner = 22.dp, spacing = 16.dp) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            DeviceThumbnail(imageUrl = item.imageUrl, deviceName = item.name, size = 72.dp)
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.weight(1f),
            ) {
                Text(text = item.name, style = MaterialTheme.typography.titleMedium)
                // The warranty state is colour-coded: active, expired, or anything else.
                Text(
                    text = strings.warrantyStatusLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = strings.warrantyStateName(item.state),
                    style = MaterialTheme.typography.titleLarge,
                    color = when (item.state) {
                        WarrantyState.ACTIVE -> GeliusSpace.success
                        WarrantyState.EXPIRED -> MaterialTheme.colorScheme.error
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
                if (item.state == WarrantyState.NOT_ACTIVATED) {
                    Text(
                        text = strings.warrantyTermHint,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The strings object decides, from the state and endsAt, whether an end-date line
                // exists. An empty result leaves the line out of the layout entirely.
                val until = strings.warrantyUntil(item.state, item.endsAt)
                if (until.isNotEmpty()) {
                    Text(
                        text = until,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // As with the end date, an empty string from warrantyDaysLeft hides this line.
                val left = strings.warrantyDaysLeft(item.daysLeft)
                if (left.isNotEmpty()) {
                    Text(
                        text = left,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // The button sits in the card's own content, below the row and aligned to the end. It is
        // disabled while any activation is in flight, but shows loading only on the card whose
        // deviceId matches.
        if (item.state == WarrantyState.NOT_ACTIVATED) {
            GeliusButton(
                text = strings.warrantyActivate,
                onClick = onActivate,
                compact = true,
                enabled = !anyBusy,
                loading = busy,
                modifier = Modifier.align(Alignment.End),
            )
        }
    }
}

@Composable
private fun Muted(text: String) {
    // Shared by the failure and empty-list branches so both messages use the same body style and
    // muted colour.
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
