package one.gelius.feature.media

/**
 * Result of looking for device-local libraries. [Unavailable] means no local library can be read,
 * so local audio stays out of the UI.
 */
sealed interface LocalShelf {
    /** The device library is readable, with the tracks it holds. */
    data class Found(val tracks: List<PlayItem>) : LocalShelf

    /** Local-audio permission isn't granted yet. */
    data object NeedsPermission : LocalShelf

    /** Local media can't be read here. */
    data object Unavailable : LocalShelf
}
