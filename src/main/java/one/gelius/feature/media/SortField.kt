package one.gelius.feature.media

/** Available track orderings, each with its natural direction. */
enum class SortField(val naturalAscending: Boolean) {
    /**
     * Newest first by default; the others ascend.
     */
    ADDED(false),
    TITLE(true),
    ARTIST(true),
    DURATION(true),
}
