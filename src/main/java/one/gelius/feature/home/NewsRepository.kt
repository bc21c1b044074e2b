/*
 * Fetches news for one locale from the content API and maps the DTOs to cards. Successful raw
 * lists are written to an optional cache under a locale-specific key. Without a cache, cached()
 * returns null and no timestamp counts as fresh.
 */
package one.gelius.feature.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.ContentApi
import one.gelius.core.network.dto.NewsCardDto
import one.gelius.core.network.map
import one.gelius.core.network.nowMillis

class NewsRepository(
    private val api: ContentApi,
    private val locale: String,
    private val cache: ApiCache? = null,
) {
    private val key = "news.$locale"
    private val serializer: KSerializer<List<NewsCardDto>> = ListSerializer(NewsCardDto.serializer())

    fun cached(): Cached<List<NewsCard>>? =
        cache?.read(key, serializer)?.map { list -> list.map { it.toCard() } }

    fun now(): Long = cache?.now() ?: nowMillis()

    fun isFresh(atMillis: Long, ttlMillis: Long): Boolean =
        cache?.isFresh(atMillis, ttlMillis) ?: false

    suspend fun news(): Result<List<NewsCard>> {
        val fetched = api.news(locale)
        if (fetched.isSuccess) {
            // Only successful fetches are written, so a failure leaves the last good list in the
            // cache.
            cache?.write(key, serializer, fetched.getOrThrow())
        }
        return fetched.map { list -> list.map { it.toCard() } }
    }
}
