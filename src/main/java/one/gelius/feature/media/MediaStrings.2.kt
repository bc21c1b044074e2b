package one.gelius.feature.media

/**
 * Holds every user-visible text for the media feature. The count-dependent labels are functions of
 * an Int rather than fixed strings, so each one can choose its own wording and plural form for the
 * number it is given.
 */
data class MediaStrings(
    val tab: String,
    val system: String,
    val title: String,
    val featured: String,
    val playlists: String,
    val radio: String,
    val onPhone: String,
    val live: String,
    val onAir: String,
    val play: String,
    val pause: String,
    val next: String,
    val previous: String,
    val shuffle: String,
    val repeat: String,
    val back: String,
    val close: String,
    val dismissPlayer: String,
    val allowLocal: String,
    val allowLocalBody: String,
    val noLocal: String,
    val empty: String,
    val failed: String,
    val cannotPlay: String,
    val playingFrom: String,
    val radioSource: String,
    val phoneSource: String,
    val tracks: (Int) -> String,
    val tracksTotal: (Int) -> String,
    val minutes: (Int) -> String,
    val sortBy: String,
    val sortAdded: String,
    val sortAddedShort: String,
    val sortTitle: String,
    val sortArtist: String,
    val sortDuration: String,
    val sortAscending: String,
    val sortDescending: String
)
