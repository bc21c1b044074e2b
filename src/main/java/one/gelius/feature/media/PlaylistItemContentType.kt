package one.gelius.feature.media

/** Content type lookup; every item uses the default (null) content type. */
class PlaylistItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Reading the item still enforces the index range, although the result is always null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
