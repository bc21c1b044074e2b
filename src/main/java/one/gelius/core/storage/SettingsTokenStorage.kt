/*
 * Stores a session as three separate keys and the installation id as a fourth key in a key-value
 * store. Each operation switches to the given dispatcher before it touches the store. Clearing
 * removes only the three session keys and leaves the installation id in place. Writing always sets
 * all three session keys, while reading needs both token keys to rebuild a session.
 */
package one.gelius.core.storage

import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Token storage on [Settings]. Every access runs on [dispatcher] so that
 * blocking key-value IO does not run on the caller's thread.
 */
class SettingsTokenStorage(
    private val settings: Settings,
    private val dispatcher: CoroutineDispatcher,
) : TokenStorage {
    override suspend fun read(): StoredSession? = withContext(dispatcher) {
        val access = settings.getStringOrNull(KEY_ACCESS)
        val refresh = settings.getStringOrNull(KEY_REFRESH)
        // If only one token key is present, for example after an interrupted write, the result is
        // null.
        if (access == null || refresh == null) return@withContext null
        // A missing expiry key falls back to 0L.
        StoredSession(access, refresh, settings.getLong(KEY_EXPIRES, 0L))
    }

    override suspend fun write(session: StoredSession): Unit = withContext(dispatcher) {
        settings.putString(KEY_ACCESS, session.accessToken)
        settings.putString(KEY_REFRESH, session.refreshToken)
        settings.putLong(KEY_EXPIRES, session.accessExpiresAtMillis)
    }

    override suspend fun clear(): Unit = withContext(dispatcher) {
        settings.remove(KEY_ACCESS)
        settings.remove(KEY_REFRESH)
        settings.remove(KEY_EXPIRES)
    }

    override suspend fun readInstallationId(): String? =
        withContext(dispatcher) { settings.getStringOrNull(KEY_INSTALLATION) }

    override suspend fun writeInstallationId(id: String) = withContext(dispatcher) {
        settings.putString(KEY_INSTALLATION, id)
    }

    private companion object {
        /**
         * Key names must stay stable, or values stored earlier can no longer be found.
         */
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_EXPIRES = "access_expires_at"
        const val KEY_INSTALLATION = "installation_id"
    }
}
