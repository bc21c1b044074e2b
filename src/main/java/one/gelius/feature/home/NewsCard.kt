package one.gelius.feature.home

/** One Home feed card. */
data class NewsCard(
    val id: String,
    val title: String,
    val summary: String,
    val imageUrl: String,
    val linkUrl: String,
) {
    // The link only when it uses https, otherwise null.
    val openableLink: String?
        get() = if (linkUrl.startsWith(HTTPS)) linkUrl else null

    private companion object {
        const val HTTPS = "https://"
    }
}
