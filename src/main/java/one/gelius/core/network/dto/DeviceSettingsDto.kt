package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A device's settings: the values, their revision and the profile version they follow. */
@Serializable
data class DeviceSettingsDto(
    val values: Map<String, JsonElement> = emptyMap(),
    val revision: Int = 0,
    @SerialName("profile_version") val profileVersion: Int = 0,
)
