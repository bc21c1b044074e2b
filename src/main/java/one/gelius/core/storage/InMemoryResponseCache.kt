/*
 * Keeps cache entries in a map held by this instance, so they are lost when the instance goes.
 */
package one.gelius.core.storage

/** Non-persistent response cache. */
class InMemoryResponseCache : ResponseCache {
    private val entries = mutableMapOf<String, CacheEntry>()
    override fun read(key: String): CacheEntry? = entries[key]
    override fun write(key: String, text: String, atMillis: Long) {
        // Overwrites any earlier entry for the same key.
        entries[key] = CacheEntry(text, atMillis)
    }
    override fun remove(key: String) { entries.remove(key) }
    override fun clear() = entries.clear()
}
