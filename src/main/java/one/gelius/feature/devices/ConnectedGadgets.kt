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
