package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope

/**
 * Opens a [DeviceLink] to a gadget at an address, over a transport the host provides.
 */
fun interface VendorLinkFactory {
    /**
     * Called once per link to open; the link runs in the given scope.
     */
    fun create(gadget: Gadget, address: String, scope: CoroutineScope): DeviceLink?
}
