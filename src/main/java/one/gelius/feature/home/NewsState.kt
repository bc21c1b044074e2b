/*
 * Holds news cards, the finished and failed flags, and the fetch time.
 */
package one.gelius.feature.home

data class NewsState(
    val cards: List<NewsCard> = emptyList(),
    val loaded: Boolean = false,
    val failed: Boolean = false,
    val updatedAtMillis: Long? = null,
)
