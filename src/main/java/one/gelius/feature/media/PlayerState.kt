package one.gelius.feature.media

/**
 * A playback snapshot. [queue] is in playback order and [index] points at the
 * current item.
 */
data class PlayerState(
    val queue: List<PlayItem> = emptyList(),
    val index: Int = 0,
    val playing: Boolean = false,
    val buffering: Boolean = false,
    val positionMillis: Long = 0L,
    val durationMillis: Long? = null,
    val shuffle: Boolean = false,
    val repeat: Repeat = Repeat.OFF,
    val failed: Boolean = false,
    /** Where playback comes from. */
    val source: String = "",
) {
    /**
     * Null when the queue is empty or index falls outside it.
     */
    val current: PlayItem? get() = queue.getOrNull(index)
    /**
     * A live item never has a next; otherwise repeat ALL or ONE allows advancing past the last
     * index.
     */
    val hasNext: Boolean get() = current?.live != true &&
        (index < queue.lastIndex || repeat != Repeat.OFF)
}
