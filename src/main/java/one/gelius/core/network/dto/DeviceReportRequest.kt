package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of POST /api/v1/devices/{id}/report. */
@Serializable
data class DeviceReportRequest(
    @SerialName("firmware_version") val firmwareVersion: String,
    @SerialName("battery_percent") val batteryPercent: Int?,
)
