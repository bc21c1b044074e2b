package one.gelius.core.storage

import com.russhwolf.settings.Settings

/** Response cache on [Settings]; every entry is stored under the [PREFIX] key prefix. */
class SettingsResponseCache(private val settings: Settings) : ResponseCache {
    override fun read(key: String): CacheEntry? {
        val raw = settings.getStringOrNull(PREFIX + key) ?: return null
        // Stored as "<atMillis>\n<text>"; a missing prefix means corrupt data.
        val separator = raw.indexOf('\n')
        // Both -1 (no newline) and 0 (empty timestamp) count as unreadable.
        if (separator <= 0) return null
        val at = raw.substring(0, separator).toLongOrNull() ?: return null
        // Only the first newline splits, so the text may itself contain newlines.
        return CacheEntry(raw.substring(separator + 1), at)
    }

    override fun write(key: String, text: String, atMillis: Long) {
        settings.putString(PREFIX + key, "$atMillis\n$text")
    }

    override fun remove(key: String) = settings.remove(PREFIX + key)

    override fun clear() {
        // filter collects matching keys first, so removal never changes the set being iterated.
        settings.keys.filter { it.startsWith(PREFIX) }.forEach { settings.remove(it) }
    }

    private companion object {
        const val PREFIX = "cache."
    }
}
