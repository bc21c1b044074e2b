package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A news card of the home feed. */
@Serializable
data class NewsCardDto(
    val id: String,
    val title: String,
    val summary: String = "",
    @SerialName("image_url") val imageUrl: String = "",
    @SerialName("link_url") val linkUrl: String = "",
    @SerialName("published_at") val publishedAt: String = "",
)
