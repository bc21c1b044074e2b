package one.gelius.feature.devices

import one.gelius.core.ble.BleAvailability

/**
 * What the Add Device screen displays.
 *
 * A snapshot of everything the screen needs to draw, so the view does
 * no thinking. It holds **plain values, never a scanner object**.
 */
data class AddDeviceState(
    /** Whether a search is currently running. */
    val scanning: Boolean = false,
    /** Nearby Gelius-family gadgets found so far and not yet added. */
    val found: List<Candidate> = emptyList(),
    /** Whether Bluetooth permission / the radio is ready. */
    val availability: BleAvailability = BleAvailability.READY,
    /** Pairing guidance while scanning (or null). */
    val pairingHint: String? = null,
    /** The radio id currently being added. */
    val adding: String? = null,
    /** A gadget the user just added. */
    val added: Gadget? = null,
    /** Count of nearby gadgets skipped because they're already added. */
    val ownedHeard: Int = 0,
    /** A one-shot notice to show. */
    val message: DeviceMessage? = null,
) {
    /**
     * Scanning is offered only when no search is already running and Bluetooth reports READY; any
     * other availability, such as a missing permission or a radio that is off, hides the option
     * until it changes back to READY.
     */
    val canScan: Boolean get() = !scanning && availability == BleAvailability.READY

    /** A scan that hasn't produced anything yet. */
    val nothingYet: Boolean get() = scanning && found.isEmpty()
}
