/*
 * Shows the user's devices as a list of cards, with a loading spinner and a retry view when
 * nothing could be loaded. DeviceListScreen builds a DeviceListController from the repository,
 * starts its load once, and redraws from the controller's state. Each card calls back to open the
 * device or to ask for its removal. Removal waits in local state until the confirm dialog answers,
 * and only then reaches the controller.
 */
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.RefreshBox
import one.gelius.feature.devices.earbuds.RemoveDeviceDialog

@Composable
fun DeviceListScreen(
    repository: DeviceRepository,
    onControl: (Gadget) -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
    deviceStrings: DeviceStrings = defaultDeviceStrings,
) {
    val strings = deviceStrings
    val scope = rememberCoroutineScope()
    // Keyed on repository, so a new repository gives a new controller. Its coroutines run in the
    // scope of this composition.
    val controller = remember(repository) { DeviceListController(repository, scope) }
    val state by controller.state.collectAsStateCompat()
    // The gadget whose removal waits for confirmation; null means no dialog is shown.
    var pendingRemoval by remember { mutableStateOf<Gadget?>(null) }

    // Runs load once per controller instance, and again only when a new controller replaces it.
    LaunchedEffect(controller) {
        controller.load()
    }

    GeliusBackground(modifier = modifier) {
        RefreshBox(
            onRefresh = { controller.refresh() },
        ) {
            // Copying the delegated state into a local val gives one snapshot for the whole when.
            // It also lets the null check on s.message carry into strings.message(s.message).
            val s = state
            // Branch order matters: loading wins even when a message is set. The retry view
            // appears only while nothing has loaded yet. Every other case, including a failed
            // refresh after a good load, shows the list with the message as a banner.
            when {
                s.loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                // Nothing to show and the load failed: the reason and a way to try again.
                !s.loaded && s.message != null -> Column {
                    PlaceholderScreen(
                        title = strings.devicesTitle,
                        message = strings.message(s.message),
                        modifier = Modifier.padding(16.dp),
                    )
                    Button(
                        onClick = { controller.refresh() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    ) {
                        Text(strings.retry)
                    }
                }
                else -> Column {
                    // With no message the banner text is null and the tone falls back to ERROR;
                    // otherwise the message picks its own tone.
                    GeliusBanner(text = s.message?.let(strings::message), tone = s.message?.bannerTone() ?: BannerTone.ERROR)
                    // The in-list add stub is hidden when the list is empty because the stub at
                    // the end of the column takes its place, so exactly one stub shows either way.
                    GadgetListPager(
                        items = s.devices,
                        onAddDevice = onAdd,
                        showAddStub = !s.isEmpty,
                        addLabel = strings.addDevice,
                    ) { gadget ->
                        GadgetCard(
                            gadget = gadget,
                            strings = strings,
                            enabled = !s.busy,
                            onOpen = { onControl(gadget) },
                            onRemove = { pendingRemoval = gadget },
                        )
                    }
                    if (s.isEmpty) {
                        Text(
                            text = strings.empty,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        AddDeviceStub(label = strings.addDevice, onAddDevice = onAdd)
                    }
                }
            }
        }
    }

    // Sits outside the background so the dialog can show over any branch. Confirm clears
    // pendingRemoval before calling release, so the dialog closes whether or not the removal
    // succeeds.
    pendingRemoval?.let { gadget ->
        RemoveDeviceDialog(
            strings = strings.earbuds,
            onConfirm = {
                pendingRemoval = null
                controller.release(gadget.id)
            },
            onDismiss = { pendingRemoval = null },
        )
    }
}

/**
 * One device card. With enabled false, as while the controller is busy, the card loses its click
 * handler and the remove button is disabled, so no second action can start. Battery appears only
 * when known and firmware only when not blank.
 */
@Composable
private fun GadgetCard(
    gadget: Gadget,
    strings: DeviceStrings,
    enabled: Boolean,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    GlassCard(
        Modifier.fillMaxWidth(),
        0.dp,
        onClick = if (enabled) onOpen else null,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DeviceThumbnail(
                gadget.imageUrl,
                gadget.displayName,
                size = 84.dp,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = gadget.displayName,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                gadget.batteryPercent?.let {
                    Text(strings.battery(it), style = MaterialTheme.typography.bodySmall)
                }
                if (gadget.firmwareVersion.isNotBlank()) {
                    Text(
                        strings.firmware(gadget.firmwareVersion),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Zero horizontal padding lines the button's text up with the lines above it.
                TextButton(
                    onClick = onRemove,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 0.dp),
                ) {
                    Text(strings.remove)
                }
            }
        }
    }
}

/** The gadget cards one under another, closed by a stub for adding one more. */
@Composable
private fun GadgetListPager(
    items: List<Gadget>,
    onAddDevice: () -> Unit,
    showAddStub: Boolean,
    addLabel: String,
    content: @Composable (Gadget) -> Unit,
) {
    // The cards and the optional trailing stub share one scrolling list, with 16.dp around and
    // 12.dp between items.
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys by gadget id, so each card keeps its state when the list changes order. Two gadgets
        // with the same id would break LazyColumn, which needs unique keys.
        items(items, key = { it.id }) { content(it) }
        if (showAddStub) item { AddDeviceStub(label = addLabel, onAddDevice = onAddDevice) }
    }
}

/**
 * A full-width card whose only content is the centred label; tapping anywhere on it calls
 * onAddDevice.
 */
@Composable
private fun AddDeviceStub(label: String, onAddDevice: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), onClick = onAddDevice) {
        Text(label, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * A title over a body message, spaced 8.dp apart; used for the load-failure view.
 */
@Composable
private fun PlaceholderScreen(title: String, message: String, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        Text(message, style = MaterialTheme.typography.bodyMedium)
    }
}
