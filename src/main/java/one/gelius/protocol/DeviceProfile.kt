package one.gelius.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A model's protocol profile: the catalogue entry's top-level fields merged with its document
 * (transport, capabilities, parameters, settings schema).
 */
@Serializable
data class DeviceProfile(
    @SerialName("model_code") val modelCode: String,
    @SerialName("profile_version") val profileVersion: Int = 1,
    @SerialName("codec_family") val codecFamily: String,
    @SerialName("min_app_version") val minAppVersion: String? = null,
    val transport: Transport? = null,
    val capabilities: List<String> = emptyList(),
    val parameters: JsonObject? = null,
    @SerialName("settings_schema") val settingsSchema: JsonElement? = null,
)
