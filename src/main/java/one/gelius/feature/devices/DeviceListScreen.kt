package one.gelius.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.RefreshBox
import one.gelius.feature.devices.earbuds.RemoveDeviceDialog

/**
 * Shows loading, a failure with retry, or the paged gadget list; removal always goes through a
 * confirmation dialog before the controller is asked to release the gadget.
 */
@Composable
fun DeviceListScreen(
    repository: DeviceRepository,
    onOpenDevice: (Gadget) -> Unit,
    onAddDevice: () -> Unit,
    modifier: Modifier = Modifier,
    strings: DeviceStrings = defaultDeviceStrings,
) {
    val scope = rememberCoroutineScope()
    // Keyed on the repository, so a new repository gets a new controller, which also restarts the
    // LaunchedEffect below; the controller shares the composition's scope, so its work is
    // cancelled when this screen leaves composition.
    val controller = remember(repository) { DeviceListController(repository, scope) }
    val state by controller.state.collectAsStateCompat()
    var pendingRemoval by remember { mutableStateOf<Gadget?>(null) }

    // Runs once per controller, not on every recomposition; a pull-to-refresh or the retry button
    // goes through refresh instead of loading again from here.
    LaunchedEffect(controller) {
        controller.load()
    }

    GeliusBackground(modifier = modifier) {
        RefreshBox(
            onRefresh = { controller.refresh() },
        ) {
            // Captured into a local so the smart cast to each state subtype holds for the whole
            // branch, even if state changes mid-composition.
            when (val s = state) {
                is DeviceListState.Loading -> Text(
                    text = strings.loadingDevices,
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
                is DeviceListState.LoadFailed -> {
                    PlaceholderScreen(
                        title = strings.listLoadFailed,
                        message = deviceApiFailureMessage(s.status, strings),
                        modifier = Modifier.padding(16.dp),
                        showBackButton = false,
                    )
                    Button(
                        onClick = controller::refresh,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    ) {
                        Text(strings.retryLoadDevices)
                    }
                }
                is DeviceListState.Ready -> {
                    // While a delete is in progress, the list, the cards and their remove buttons
                    // are all disabled. The pager's own add stub is hidden for an empty list
                    // because the empty branch below draws its own.
                    GadgetListPager(
                        items = s.gadgets,
                        enabled = !s.isDeleting,
                        listState = s.listState,
                        paging = s.paging,
                        loadMoreStrings = strings.gadgetsLoadMore,
                        onRefresh = controller::refresh,
                        onLoadMore = controller::loadMore,
                        onAddDevice = onAddDevice,
                        showAddStub = !s.isEmpty,
                        canOpen = { s.canOpenGadget(it) },
                    ) { gadget ->
                        GadgetCard(
                            gadget = gadget,
                            strings = strings,
                            enabled = !s.isDeleting,
                            onOpen = { onOpenDevice(gadget) },
                            onRemove = { pendingRemoval = gadget },
                        )
                    }
                    // The empty message and add stub sit below the pager, so an empty list still
                    // shows a way to add a device.
                    if (s.isEmpty) {
                        Text(
                            text = strings.listEmpty,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        AddDeviceStub(label = strings.addDeviceStub.addAnotherDevice, onAddDevice = onAddDevice)
                    }
                }
            }
        }
    }

    // Shown outside the background and refresh box so the dialog is not part of the scrolling
    // list. The pending gadget is cleared before release is called, so a second confirm tap cannot
    // start a second release for the same id.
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

@Composable
private fun GadgetCard(
    gadget: Gadget,
    strings: DeviceStrings,
    enabled: Boolean,
    onOpen: () -> Unit,
    onRemove: () -> Unit,
) {
    // A null click handler keeps the card from opening while disabled, rather than only changing
    // how it looks.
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
                // The battery line is left out when the percentage is unknown, and the firmware
                // line when the version is blank, so the card never shows an empty label.
                gadget.batteryPercent?.let {
                    Text(strings.battery(it), style = MaterialTheme.typography.bodySmall)
                }
                if (gadget.firmwareVersion.isNotBlank()) {
                    Text(
                        strings.firmware(gadget.firmwareVersion),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                TextButton(
                    onClick = onRemove,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 0.dp),
                ) {
                    Text(strings.removeDevice)
                }
            }
        }
    }
}
