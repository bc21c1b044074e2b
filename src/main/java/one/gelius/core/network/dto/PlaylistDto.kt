package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A playlist with its tracks. */
@Serializable
data class PlaylistDto(
    val id: String,
    val title: String,
    val subtitle: String = "",
    @SerialName("cover_url") val coverUrl: String = "",
    val tracks: List<TrackDto> = emptyList(),
)
