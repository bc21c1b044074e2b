package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A bound device. */
@Serializable
data class DeviceDto(
    val id: String,
    @SerialName("serial_number") val serialNumber: String,
    @SerialName("model_code") val modelCode: String,
    val name: String = "",
    @SerialName("display_name") val displayName: String = "",
    @SerialName("firmware_version") val firmwareVersion: String = "",
    @SerialName("battery_percent") val batteryPercent: Int? = null,
    val catalogue: DeviceCatalogueDto = DeviceCatalogueDto(),
    @SerialName("settings_revision") val settingsRevision: Int = 0,
)
