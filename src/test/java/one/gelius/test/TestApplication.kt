package one.gelius.test

import android.app.Application
import androidkeystore.SoftwareAndroidKeyStore
import android.content.ContentProvider
import org.robolectric.Robolectric

/** Robolectric's host: the Android Keystore stand-in, and the manifest's provider Robolectric never creates. */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SoftwareAndroidKeyStore.install()
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
        )
    }
}
