package one.gelius.feature.media

/**
 * One entry in the play queue. [live] marks a stream without a fixed end;
 * [durationMillis] is null when the length is unknown.
 */
data class PlayItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val artworkUrl: String,
    val uri: String,
    val live: Boolean = false,
    val durationMillis: Long? = null,
)
