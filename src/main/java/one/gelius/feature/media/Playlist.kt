package one.gelius.feature.media

/** A playlist: an ordered list of [tracks] with a [coverUrl]. */
data class Playlist(
    val id: String,
    val title: String,
    val subtitle: String,
    val coverUrl: String,
    val tracks: List<PlayItem>,
)
