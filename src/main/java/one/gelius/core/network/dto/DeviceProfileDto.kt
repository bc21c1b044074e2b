package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A model's protocol profile; [document] carries the rest of it. */
@Serializable
data class DeviceProfileDto(
    @SerialName("model_code") val modelCode: String,
    @SerialName("profile_version") val profileVersion: Int,
    @SerialName("codec_family") val codecFamily: String,
    @SerialName("min_app_version") val minAppVersion: String = "",
    @SerialName("published_at") val publishedAt: String = "",
    val document: JsonObject = JsonObject(emptyMap()),
)
