package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A subscription and its status. */
@Serializable
data class SubscriptionDto(
    val id: String,
    val slug: String = "",
    val title: String,
    val description: String = "",
    @SerialName("image_url") val imageUrl: String = "",
    val status: String,
    @SerialName("ends_at") val endsAt: String? = null,
)
