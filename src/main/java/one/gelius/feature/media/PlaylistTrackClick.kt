package one.gelius.feature.media

/**
 * Plays the playlist starting at the tapped track.
 */
internal class PlaylistTrackClick(
    private val player: MediaPlayer,
    private val playlist: Playlist,
    private val index: Int,
) : () -> Unit {
    /**
     * The index is taken as given, with no range check before it is passed to play.
     */
    override fun invoke() {
        player.play(playlist.tracks, index, playlist.title)
    }
}
