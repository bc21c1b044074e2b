package one.gelius.core.ble

/** Whether the BLE stack is currently usable. */
enum class BleAvailability {
    /**
     * UNSUPPORTED is the only value UnavailableBleClient ever reports.
     */
    READY,
    BLUETOOTH_OFF,
    PERMISSION_DENIED,
    UNSUPPORTED,
}
