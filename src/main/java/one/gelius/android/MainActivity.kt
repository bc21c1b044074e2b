/*
 * Builds the app's dependency graph from Android implementations when the activity is created,
 * then hands it to the Compose root. One permission requester is shared by the BLE client, the
 * microphone check and local music. Demo builders are tried first, and a null result from them
 * falls back to the real network engine or BLE client.
 */
package one.gelius.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.http.URLProtocol
import java.io.File
import java.util.Locale
import one.gelius.android.media.AndroidLocalMusic
import one.gelius.android.translate.AndroidSpeaker
import one.gelius.android.translate.AndroidSpeechListener
import one.gelius.android.translate.MlKitTextTranslator
import one.gelius.app.GeliusApp
import one.gelius.app.buildAppGraph
import one.gelius.core.ble.BleClientFactory
import one.gelius.core.network.ApiConfig
import one.gelius.core.storage.ResponseCacheFactory
import one.gelius.core.storage.TokenStorageFactory
import one.gelius.feature.auth.DeviceDescription
import one.gelius.feature.translate.TranslationPlatform

/** The app's start: builds the graph from the Android classes and shows [GeliusApp]. */
class MainActivity : ComponentActivity() {
    /**
     * Everything here runs on each creation, including after a configuration change, so the graph
     * and its platform objects are built again each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered while the activity is created, as the activity-result API requires.
        val permissions = ActivityBlePermissions(this)
        // The request only reports that the dialog was answered, not how, so the grant is read
        // back afterwards to produce the Boolean.
        val microphone: suspend () -> Boolean = {
            permissions.request(listOf(Manifest.permission.RECORD_AUDIO))
            checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }
        // A configured port of 0 becomes null, meaning no explicit port. FAKE_RADIO selects the
        // demo vendor links over the vendor's own.
        val graph = buildAppGraph(
            engine = demoBackend(File(filesDir, "demo_backend.json")) ?: OkHttp.create(),
            storage = TokenStorageFactory(this).create(),
            apiConfig = ApiConfig(
                host = BuildConfig.API_HOST,
                protocol = if (BuildConfig.API_USE_TLS) URLProtocol.HTTPS else URLProtocol.HTTP,
                port = BuildConfig.API_PORT.takeIf { it != 0 },
                appVersion = BuildConfig.VERSION_NAME,
                platform = "android",
            ),
            device = DeviceDescription(
                platform = "android",
                appVersion = BuildConfig.VERSION_NAME,
                osVersion = Build.VERSION.RELEASE,
                deviceName = Build.MODEL,
                region = Locale.getDefault().country,
            ),
            ble = demoBle() ?: BleClientFactory(this, permissions).create(),
            vendorLinks = if (BuildConfig.FAKE_RADIO) demoVendorLinks() else jieLiLinks(this),
            earbudsPlatform = androidEarbudsPlatform(this),
            connectedGadgets = AndroidConnectedGadgets(this),
            translation = TranslationPlatform(AndroidSpeechListener(this), MlKitTextTranslator(), AndroidSpeaker(this), microphone),
            mediaPlayer = AndroidMediaPlayer(this),
            localMusic = AndroidLocalMusic(this, permissions::request),
            responseCache = ResponseCacheFactory(this).create(),
        )
        // The same version name goes into ApiConfig, the device description and the account
        // screen.
        setContent { GeliusApp(graph, versionName = BuildConfig.VERSION_NAME) }
    }
}
