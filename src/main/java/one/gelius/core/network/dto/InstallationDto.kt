package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** This installation, sent with each sign-in. */
@Serializable
data class InstallationDto(
    @SerialName("installation_id") val installationId: String?,
    val platform: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("os_version") val osVersion: String,
    @SerialName("device_name") val deviceName: String,
)
