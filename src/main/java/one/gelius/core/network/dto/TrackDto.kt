package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A playlist track; [durationSeconds] is null when unknown. */
@Serializable
data class TrackDto(
    val id: String,
    val title: String,
    val artist: String = "",
    @SerialName("cover_url") val coverUrl: String = "",
    @SerialName("audio_url") val audioUrl: String,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
)
