package one.gelius.core.storage

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.russhwolf.settings.SharedPreferencesSettings
import kotlinx.coroutines.Dispatchers

/**
 * Android session storage: tokens go into EncryptedSharedPreferences
 * (AES256-GCM values, AES256-SIV keys, master key — Android Keystore).
 *
 * Access runs on Dispatchers.IO because EncryptedSharedPreferences does
 * blocking IO.
 */
class TokenStorageFactory(private val context: Context) {
    fun create(): TokenStorage {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Data already in this file was written with this name and these schemes. A different name
        // starts from an empty store.
        val encrypted = EncryptedSharedPreferences.create(
            context,
            FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        // Every Settings read and write goes through the encrypted preferences, off the caller's
        // thread.
        return SettingsTokenStorage(SharedPreferencesSettings(encrypted), Dispatchers.IO)
    }

    private companion object {
        const val FILE_NAME = "gelius_session"
    }
}
