package one.gelius.core.storage

/**
 * Cache of response text by key, together with the time each entry was
 * written.
 */
interface ResponseCache {
    /** Stored text plus the moment it was stored (ms). */
    fun read(key: String): CacheEntry?
    fun write(key: String, text: String, atMillis: Long)
    fun remove(key: String)
    /**
     * Removes only this cache's entries, not other data sharing the store.
     */
    fun clear()
}
