package one.gelius.core.ble

/** One GATT characteristic: its UUID and property names. */
data class GattCharacteristic(
    val uuid: String,
    val properties: List<String>,
)
