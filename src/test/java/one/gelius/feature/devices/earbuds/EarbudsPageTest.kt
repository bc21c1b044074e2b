/*
 * Runs the demo earbuds' device page and the Android last-seen parts under AndroidJUnit4. The
 * first test composes DeviceControlScreen over a FakeServer, a DemoBleClient and an
 * EarbudsPlatform. It then steps the compose clock until both the battery reading and a place have
 * been kept. The second test drives LastSeenTracker with a fixed location and then with the real
 * AndroidLocationProvider, which gives no fix here.
 */
package one.gelius.feature.devices.earbuds

import one.gelius.test.ScreenHost
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlin.test.assertEquals
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import one.gelius.android.AndroidLocationProvider
import one.gelius.android.AudioTrackTonePlayer
import one.gelius.android.DemoBleClient
import one.gelius.android.PreferencesLastSeenStore
import one.gelius.android.demoVendorLinks
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.feature.devices.DeviceControlScreen
import one.gelius.feature.devices.FakeServer
import one.gelius.feature.devices.Gadget
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The device page of demo earbuds, and the Android parts of the last-seen place. */
@RunWith(AndroidJUnit4::class)
class EarbudsPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()


    @get:Rule
    val screen = ScreenHost()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Backed by the application's preferences, so places saved by one test can be read back in the
     * same test.
     */
    private val store = PreferencesLastSeenStore(context)
    /**
     * A fixed fix returned on every request by the provider below.
     */
    private val place = GeoFix(50.4501, 30.5234567, 12f, 1_000L)
    private val here = object : LocationProvider {
        override suspend fun current() = place
    }

    @Test
    fun theDevicePageOfDemoEarbudsKeepsTheirBatteryAndPlace() {
        val server = FakeServer()
        server.route("GET /api/v1/protocols/profiles", 200 to FakeServer.PROFILES)
        server.route("GET /api/v1/devices/d1/settings", 200 to """{"values":{},"revision":1}""")
        // The platform's clock always reads 0.
        val platform = EarbudsPlatform(AudioTrackTonePlayer(), here, store, Clock { 0L })
        screen.show {
            GeliusTheme {
                DeviceControlScreen(
                    server.devices, Gadget("d1", "112233445566", "GP-TWS026", "My Krazi"), onBack = {}, onDeleted = {},
                    ble = DemoBleClient(), vendorLinks = demoVendorLinks(), earbudsPlatform = platform,
                )
            }
        }
        // With auto-advance off, frames only run when the loop steps the clock. Each pass moves it
        // 100 ms and sleeps 10 ms of real time so background work can run, for at most 10 s of
        // real time, until both the battery and the place are kept.
        compose.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 10_000
        while ((server.devices.keptBattery("d1") == null || store.load("d1") == null) && System.currentTimeMillis() < deadline) {
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
        // 82% is the demo buds' reading, both shown on the page and kept by the repository.
        compose.onNodeWithText("82%").assertExists()
        assertEquals(82, server.devices.keptBattery("d1")?.value?.left?.percent)
        assertEquals(place, store.load("d1"))
    }

    @Test
    fun lastSeenStoresAFixAndReportsAnUnavailableLocation() = runTest {
        // capture() only starts the work; runCurrent runs it before the store is read.
        LastSeenTracker("d1", here, store, backgroundScope).capture()
        runCurrent()
        assertEquals(place, store.load("d1"))
        // The query has six decimals each: 50.4501 becomes 50.450100 and 30.5234567 rounds to
        // 30.523457.
        assertEquals("https://www.google.com/maps/search/?api=1&query=50.450100,30.523457", place.mapsUrl())
        // Without the location permission the phone gives no fix: the kept place stays, marked unavailable.
        val denied = LastSeenTracker("d1", AndroidLocationProvider(context), store, backgroundScope)
        denied.capture()
        runCurrent()
        // The state keeps the place saved above and adds the unavailable flag instead of clearing
        // the fix.
        assertEquals(LastSeenState(fix = place, unavailable = true), denied.state.value)
    }
}
