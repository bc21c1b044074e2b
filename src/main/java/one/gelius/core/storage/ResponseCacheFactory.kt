/*
 * Opens a private preferences file and wraps it as a settings-backed response cache.
 */
package one.gelius.core.storage

import android.content.Context
import com.russhwolf.settings.SharedPreferencesSettings

/**
 * Response cache backed by plain (unencrypted) SharedPreferences through
 * [SharedPreferencesSettings].
 */
class ResponseCacheFactory(private val context: Context) {
    /**
     * Each call builds a new wrapper, and all wrappers read and write the same file.
     */
    fun create(): ResponseCache {
        val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return SettingsResponseCache(SharedPreferencesSettings(prefs))
    }

    private companion object {
        const val FILE_NAME = "response_cache"
    }
}
