package one.gelius.core.network

import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import one.gelius.core.storage.ResponseCache

/**
 * Wrapper over the [ResponseCache] that stores values as JSON bodies keyed by a string. An old entry
 * that no longer decodes is simply a miss, never a crash.
 *
 * Writes and removals never throw: a failed write or removal is ignored, so the cache is best-effort.
 */
class ApiCache(
    private val store: ResponseCache,
    private val clock: () -> Long = ::currentTimeMillis,
) {
    /**
     * The cached value for [key], or `null` if there is none or its JSON does not decode with
     * [serializer]. Decoding failures are swallowed.
     */
    fun <T> read(key: String, serializer: KSerializer<T>): Cached<T>? {
        val entry = store.read(key) ?: return null
        // An entry that fails to decode counts as a miss, so a changed model never crashes a
        // reader.
        val value = runCatching { GeliusJson.decodeFromString(serializer, entry.text) }.getOrNull()
            ?: return null
        return Cached(value, entry.atMillis)
    }

    /** Stores [value] for [key], stamped now. A failure to write is ignored (cache is best-effort). */
    fun <T> write(key: String, serializer: KSerializer<T>, value: T) {
        // Encoding or storage failures are swallowed; the stamp comes from the injected clock, not
        // the store.
        runCatching { store.write(key, GeliusJson.encodeToString(serializer, value), clock()) }
    }

    /** How long ago [cached] was written, in millis, never negative. */
    fun ageMillis(cached: Cached<*>): Long = (clock() - cached.atMillis).coerceAtLeast(0)

    /** The current reading of the cache clock. */
    fun now(): Long = clock()

    /** Deletes one entry. Best-effort. */
    fun forget(key: String) {
        runCatching { store.remove(key) }
    }

    /** Is a stamp taken at [atMillis] still within [ttlMillis] of now? False for a future stamp. */
    fun isFresh(atMillis: Long, ttlMillis: Long): Boolean {
        val age = clock() - atMillis
        // Age must be at least zero and strictly below the TTL; a stamp exactly ttlMillis old is
        // stale, and a zero TTL never counts as fresh.
        return age in 0 until ttlMillis
    }

    /** Drops every entry. */
    fun clear() {
        // Unlike write and forget, a failure here is not caught and reaches the caller.
        store.clear()
    }
}

/** A convenience transform of the value, keeping the freshness stamp. */
inline fun <T, R> Cached<T>.map(transform: (T) -> R): Cached<R> = Cached(transform(value), atMillis)

/** The current time in millis. */
fun nowMillis(): Long = currentTimeMillis()

/** An already-completed [Job], for handing a synchronous "nothing in flight" answer to callers that expect one. */
fun finishedJob(): Job = Job().apply { complete() }
