package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A device's warranty card. */
@Serializable
data class WarrantyDto(
    @SerialName("device_id") val deviceId: String,
    @SerialName("display_name") val displayName: String = "",
    @SerialName("model_code") val modelCode: String = "",
    @SerialName("image_url") val imageUrl: String = "",
    val status: String,
    @SerialName("activated_at") val activatedAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("days_left") val daysLeft: Int? = null,
    val months: Int = 0,
)
