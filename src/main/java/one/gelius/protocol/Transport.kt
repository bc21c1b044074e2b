/*
 * Serializable description of a GATT channel: service UUID plus write and notify characteristic
 * UUIDs under snake_case keys, with mtu falling back to the default constant when absent.
 */
package one.gelius.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** UUID сервиса и характеристик GATT-канала, MTU по умолчанию 23. */
@Serializable
data class Transport(
    @SerialName("service_uuid") val serviceUuid: String,
    @SerialName("write_char") val writeCharacteristic: String,
    @SerialName("notify_char") val notifyCharacteristic: String,
    val mtu: Int = DEFAULT_MTU,
) {
    companion object {
        const val DEFAULT_MTU = 23
    }
}
