package one.gelius.feature.devices

/**
 * Reads the Bluetooth addresses of the gadgets currently connected.
 */
interface ConnectedGadgets {

    /**
     * Addresses of the devices currently connected.
     */
    suspend fun addresses(): Set<String>
}

/**
 * Whether the gadget's Bluetooth address is among the connected ones, ignoring case. A gadget
 * without a Bluetooth address is never connected.
 */
fun isConnected(gadget: Gadget, connected: Set<String>): Boolean =
    DeviceLinks.bluetoothAddress(gadget.serialNumber)?.let { address ->
        connected.any { it.equals(address, ignoreCase = true) }
    } ?: false

/**
 * Connected gadgets move to the front; the rest keep their order behind them. With nothing
 * connected the list is returned unchanged.
 */
fun connectedFirst(
    devices: List<Gadget>,
    connected: Set<String>,
): List<Gadget> =
    if (connected.isEmpty()) devices else devices.sortedByDescending { isConnected(it, connected) }
