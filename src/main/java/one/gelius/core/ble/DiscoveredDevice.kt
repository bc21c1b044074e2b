package one.gelius.core.ble

/**
 * A device seen during a BLE scan. Equality is the device [id] only — rssi/name/uuids/
 * manufacturer data drift between advertisements of the same peer and must not make it
 * look like a new device.
 */
data class DiscoveredDevice(
    val id: String,
    val name: String?,
    val rssi: Int,
    val serviceUuids: List<String>,
    /** Raw advertised vendor payload. */
    val manufacturerData: Map<Int, ByteArray> = emptyMap(),
    /** Raw advertisement bytes. */
    val advertisement: ByteArray? = null,
) {
    /**
     * Two scans of the same peer with different rssi compare equal, so set and distinct collapse
     * them.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is DiscoveredDevice && id == other.id)

    /**
     * Must hash id alone to stay consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /** Prints the advertisement bytes by content rather than by array identity. */
    override fun toString(): String =
        "DiscoveredDevice(id=$id, name=$name, rssi=$rssi, serviceUuids=$serviceUuids, " +
            "manufacturerData=$manufacturerData, advertisement=${advertisement?.contentToString()})"
}
