package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of POST /api/v1/devices. */
@Serializable
data class BindDeviceRequest(
    @SerialName("serial_number") val serialNumber: String,
    @SerialName("model_code") val modelCode: String,
    val name: String,
)
