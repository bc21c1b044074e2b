/*
 * Shows the add-device screen, driven by AddDeviceController, which owns scanning and binding. The
 * controller runs in the screen's coroutine scope. The screen starts a scan when first composed,
 * stops it on disposal, and calls onAdded once state reports a bound device. Everything else only
 * renders state: the hint, the message banner, Bluetooth problems, a searching row, one card per
 * candidate, and an empty result once the scan ends.
 */
package one.gelius.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import one.gelius.core.ble.BleAvailability
import one.gelius.core.ble.BleClient
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GlassCard

/**
 * Finds nearby gadgets and adds the chosen one to the account; [onAdded] runs once it is bound.
 * Scanning starts when the screen opens and stops when it leaves.
 */
@Composable
fun AddDeviceScreen(
    api: DeviceRepository,
    ble: BleClient,
    onAdded: () -> Unit,
    onBack: () -> Unit,
    strings: DeviceStrings = defaultDeviceStrings,
    catalogue: CatalogueRepository? = null,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // catalogue is not a remember key, so a different catalogue passed later is ignored until api
    // or ble changes and a new controller is built.
    val controller = remember(api, ble) { AddDeviceController(api, ble, scope, catalogue) }
    val state by controller.state.collectAsStateCompat()
    // Both effects are keyed on the controller. A new controller therefore starts its own scan,
    // and disposing the old one stops the previous scan.
    LaunchedEffect(controller) { controller.startScan() }
    DisposableEffect(controller) { onDispose { controller.stopScan() } }
    // Fires when added becomes non-null; only its presence matters here, not the device it holds.
    LaunchedEffect(state.added) { if (state.added != null) onAdded() }

    DetailScaffold(
        title = strings.addDeviceTitle,
        backLabel = strings.cancel,
        onBack = onBack,
        modifier = modifier,
    ) {
        // A pairing hint in state, when present, replaces the generic hint.
        Text(state.pairingHint ?: strings.addDeviceHint, style = MaterialTheme.typography.bodyMedium)
        // The message goes through strings.message only when present; otherwise the banner gets
        // null.
        GeliusBanner(text = state.message?.let(strings::message))
        // READY draws nothing here. Only the denied-permission case offers an action, which asks
        // the controller for access.
        when (state.availability) {
            BleAvailability.READY -> Unit
            BleAvailability.PERMISSION_DENIED -> {
                Text(strings.bluetoothPermission, style = MaterialTheme.typography.bodyMedium)
                GeliusButton(strings.allowBluetooth, onClick = controller::requestAccess)
            }
            BleAvailability.BLUETOOTH_OFF -> Text(strings.bluetoothOff, style = MaterialTheme.typography.bodyMedium)
            BleAvailability.UNSUPPORTED -> Text(strings.bluetoothUnsupported, style = MaterialTheme.typography.bodyMedium)
        }
        if (state.nothingYet) {
            Row(horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(strings.searching, style = MaterialTheme.typography.bodyMedium)
            }
        }
        state.found.forEach { candidate ->
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
                    Text(candidate.name, style = MaterialTheme.typography.titleMedium)
                    // Only one add runs at a time. While adding holds any radio id every button is
                    // disabled, and only the card whose radioId matches shows the spinner.
                    GeliusButton(
                        text = strings.addThisDevice,
                        onClick = { controller.add(candidate) },
                        enabled = state.adding == null,
                        loading = state.adding == candidate.radioId,
                        compact = true,
                    )
                }
            }
        }
        // Told apart once the scan is over: nothing at all, or only gadgets already on the account.
        if (!state.scanning && state.found.isEmpty() && state.availability == BleAvailability.READY) {
            // ownedHeard above zero means the scan heard gadgets but every one was already on the
            // account. For example, two owned gadgets heard and nothing new shows allAlreadyAdded
            // instead of nothingFound.
            Text(
                if (state.ownedHeard > 0) strings.allAlreadyAdded else strings.nothingFound,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The button appears only when the controller's canScan allows it, and it calls the same
        // startScan used when the screen opens.
        if (state.canScan) GeliusButton(strings.scanAgain, onClick = controller::startScan)
    }
}
