/*
 * Closed set of failure causes carried by ConnectionState.Failed; only Unknown holds a free-text
 * message.
 */
package one.gelius.core.ble

/** Why a transport-level operation failed. */
sealed interface BleError {
    data object PermissionDenied : BleError
    data object BluetoothOff : BleError
    data object DeviceUnreachable : BleError
    data object ServiceNotFound : BleError
    data class Unknown(val message: String) : BleError
}
