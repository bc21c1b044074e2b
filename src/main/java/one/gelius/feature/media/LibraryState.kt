package one.gelius.feature.media

/** Everything the Library tab draws. */
data class LibraryState(
    val playlists: List<Playlist> = emptyList(),
    val stations: List<PlayItem> = emptyList(),
    val local: LocalShelf = LocalShelf.Unavailable,
    val sort: LocalSort = LocalSort(),
    val loaded: Boolean = false,
    val failed: Boolean = false,
)
