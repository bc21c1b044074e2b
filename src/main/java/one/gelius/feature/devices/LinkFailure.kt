package one.gelius.feature.devices

import one.gelius.core.ble.BleError
import one.gelius.core.ble.GattService

/** Why a gadget's link couldn't come up. */
sealed interface LinkFailure {
    /** The BLE connection was refused, with the error that refused it. */
    data class Refused(val error: BleError) : LinkFailure
    /** A service the gadget needs wasn't there; carries the services that were offered. */
    data class ServiceMissing(val offered: List<GattService>) : LinkFailure
    /** The protocol needs a vendor SDK to open; names which protocol. */
    data class NeedsVendorSdk(val protocol: String) : LinkFailure
    /** Connected, but the buds never answered. */
    data object NoReply : LinkFailure
    /** The link went away. */
    data object Dropped : LinkFailure
}
