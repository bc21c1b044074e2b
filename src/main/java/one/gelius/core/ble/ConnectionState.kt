package one.gelius.core.ble

/** State of the connection to a single device. */
sealed interface ConnectionState {
    data object Disconnected : ConnectionState
    data object Connecting : ConnectionState
    /**
     * Carries the MTU in effect for this connection.
     */
    data class Connected(val mtu: Int) : ConnectionState
    data class Failed(val reason: BleError) : ConnectionState
}
