package one.gelius.core.ble

/** One GATT service and the characteristics it exposes. */
data class GattService(
    val uuid: String,
    val characteristics: List<GattCharacteristic>,
)
