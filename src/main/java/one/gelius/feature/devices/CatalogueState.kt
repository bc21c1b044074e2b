package one.gelius.feature.devices

/**
 * What the catalogue presents.
 */
data class CatalogueState(
    val items: List<CatalogueItem> = emptyList(),
    val categories: List<CatalogueCategory> = emptyList(),
    /** The chosen category. */
    val selected: String? = null,
    /** A cold load in flight. */
    val loading: Boolean = false,
    /** A follow-up page in flight. */
    val loadingMore: Boolean = false,
    /** The page to request next. */
    val nextPage: Int? = null,
    /** The first page has resolved at least once: a still-empty feed is an empty state. */
    val loaded: Boolean = false,
    /** A message to show about the catalogue, if any. */
    val message: DeviceMessage? = null,
    /** When the shown catalogue was fetched (epoch ms); `null` before the first settles. */
    val updatedAtMillis: Long? = null,
) {
    /**
     * Empty only after the first page has resolved; before that, no items means still loading, not
     * an empty feed.
     */
    val isEmpty: Boolean get() = loaded && items.isEmpty()
}
