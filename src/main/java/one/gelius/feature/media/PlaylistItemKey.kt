package one.gelius.feature.media

/** Item key lookup: applies the key function to the index and the item at that index. */
class PlaylistItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, or the lookup throws before the key function runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
