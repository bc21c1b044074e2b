/*
 * Renders HomeScreen in a launched host activity with real controllers and repositories. Their
 * HTTP calls go to a MockEngine that answers from routes by path and query. home signs the session
 * in and sets the routes every load needs. It then starts the news, wallet and warranty loads on a
 * Main-dispatcher scope and records each navigation callback in opened. Each test sets its own
 * devices and warranty routes before calling home, because the loads start there. warrantyFaces
 * checks the mapping from WarrantyUiState to the widget face with no UI.
 */
package one.gelius.app

import one.gelius.test.launchScreenHost
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.ContentApi
import one.gelius.core.network.DevicesApi
import one.gelius.core.network.LoyaltyApi
import one.gelius.core.network.RefreshedTokens
import one.gelius.core.network.SessionManager
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryTokenStorage
import one.gelius.feature.assistant.ukrainianAssistantStrings
import one.gelius.feature.devices.ConnectedGadgets
import one.gelius.feature.devices.DeviceRepository
import one.gelius.feature.devices.GadgetWarranty
import one.gelius.feature.devices.WarrantyController
import one.gelius.feature.devices.WarrantyState
import one.gelius.feature.devices.WarrantyUiState
import one.gelius.feature.devices.ukrainianDeviceStrings
import one.gelius.feature.home.NewsController
import one.gelius.feature.home.NewsRepository
import one.gelius.feature.home.WalletController
import one.gelius.feature.home.WalletRepository
import one.gelius.feature.home.WidgetFace
import one.gelius.feature.home.WidgetMark
import one.gelius.feature.home.ukrainianHomeStrings
import one.gelius.feature.translate.ukrainianTranslatorStrings
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HomeScreen as the shell calls it, over the APIs on a MockEngine. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val routes = mutableMapOf<String, String>()
    private val engine = MockEngine { request ->
        respond(routes.getValue(request.url.encodedPathAndQuery), HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/json"))
    }
    private val client = createHttpClient(engine, ApiConfig(host = "api.test"))
    /**
     * The refresh lambda always fails, so a 401 could not be recovered. None of the routes here
     * answers 401.
     */
    private val session = SessionManager(InMemoryTokenStorage(), { Result.failure<RefreshedTokens>(IllegalStateException()) })
    private val devices = DeviceRepository(DevicesApi(client, session), "1.0")
    private val opened = mutableListOf<String>()
    /**
     * The loads run on Dispatchers.Main, and close cancels them after each test.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Lazy, so an activity is launched only when home runs. warrantyFaces never starts one.
     */
    private val host = lazy { launchScreenHost() }

    /** Closed, so no composition of a test outlives it. */
    @After
    fun close() {
        // isInitialized avoids launching a host only to close it in tests that never showed Home.
        if (host.isInitialized()) host.value.close()
        scope.cancel()
    }

    /** Shows Home with the loads the shell starts; the phone is linked to the gadget a1b2c3d4e5f6. */
    private fun home(translator: Boolean) {
        // Access token a1 is valid for 3600 seconds, so the devices and loyalty calls carry a
        // bearer.
        runBlocking { session.onSignedIn("a1", "r1", 3600, null) }
        routes["/api/v1/content/news?locale=uk"] = "[]"
        routes["/api/v1/loyalty/bonuses"] = """{"balance":1250}"""
        routes["/api/v1/loyalty/promo-codes?locale=uk"] = "[]"
        routes["/api/v1/loyalty/subscriptions?locale=uk"] = "[]"
        val news = NewsController(NewsRepository(ContentApi(client), "uk"), scope).apply { load() }
        val wallet = WalletController(WalletRepository(LoyaltyApi(client, session), "uk"), scope).apply { load() }
        // All three loads start here, before the content is set, so the first frames can show
        // loading states.
        val warranty = WarrantyController(devices, scope).apply { load() }
        val linked = object : ConnectedGadgets {
            // Test d2's serial a1b2c3d4e5f6 matches this address, which the first test relies on
            // to show Buds as connected.
            override suspend fun addresses() = setOf("A1:B2:C3:D4:E5:F6")
        }
        host.value.onActivity { it.setContent {
            GeliusTheme {
                HomeScreen(
                    devices = devices, userName = "Olena", news = news, wallet = wallet, warranty = warranty,
                    onAddDevice = { opened += "add" }, connectedGadgets = linked, onControl = { opened += it.id },
                    onBonuses = { opened += "bonuses" }, onPromo = {}, onWarranty = { opened += "warranty" }, onSubscriptions = {},
                    assistantStrings = ukrainianAssistantStrings, onAssistant = { opened += "assistant" },
                    translatorStrings = ukrainianTranslatorStrings.takeIf { translator }, onTranslator = {},
                    strings = ukrainianShellStrings, deviceStrings = ukrainianDeviceStrings, strings2 = ukrainianHomeStrings,
                )
            }
        } }
    }

    @Test
    fun connectedDevicesComeFirstAndEachPartOpensItsScreen() {
        // Only d2 has a battery level, and its serial matches the linked address.
        routes["/api/v1/devices"] = """[{"id":"d1","serial_number":"S1","model_code":"M1","display_name":"Speaker"},
            {"id":"d2","serial_number":"a1b2c3d4e5f6","model_code":"M2","display_name":"Buds","battery_percent":80}]"""
        routes["/api/v1/devices/warranty"] = """[{"device_id":"d1","status":"not_activated"},{"device_id":"d2","status":"active"}]"""
        home(translator = false)
        // Retries the assertion until the connected status line with d2's 80% shows, which needs
        // both the devices load and the address match.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("Підключено · Заряд 80%").assertExists() }.isSuccess }
        compose.onNodeWithText("Buds").assertIsDisplayed()
        // Manage on the connected card passes its gadget, so d2's id is recorded.
        compose.onNodeWithText("Керувати").performClick()
        compose.onNodeWithText("Gelius AI").performScrollTo().performClick()
        compose.onNodeWithText("Перекладач").assertDoesNotExist()
        // d1's not_activated warranty makes a single waiting device, so the singular caption is
        // shown.
        compose.onNodeWithText("пристрій чекає").performScrollTo()
        compose.onNodeWithText("Активація гарантії").performClick()
        // The bonus balance 1250 is grouped with a no-break space, U+00A0.
        compose.onNodeWithText("1\u00A0250").performScrollTo().performClick()
        // opened keeps the order of the clicks, and the Gelius AI entry records "assistant".
        assertEquals(listOf("d2", "assistant", "warranty", "bonuses"), opened)
    }

    @Test
    fun anEmptyHomeOffersToAddADevice() {
        routes["/api/v1/devices"] = "[]"
        routes["/api/v1/devices/warranty"] = "[]"
        home(translator = true)
        // With no devices, Home shows the prompt to connect a first device.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("Підключіть перший пристрій").assertExists() }.isSuccess }
        compose.onNodeWithText("Додати пристрій").performScrollTo().performClick()
        compose.onNodeWithText("Перекладач").assertExists()
        assertEquals(listOf("add"), opened)
    }

    @Test
    fun warrantyFaces() {
        val s = ukrainianHomeStrings
        // Builds a warranty entry with only a state and the days left set.
        fun item(state: WarrantyState, days: Int? = null) = GadgetWarranty("d", "", "", state, null, days)
        val faces = listOf(
            WarrantyUiState(),
            WarrantyUiState(loaded = true, failed = true),
            WarrantyUiState(loaded = true),
            WarrantyUiState(listOf(item(WarrantyState.EXPIRED)), loaded = true),
            WarrantyUiState(listOf(item(WarrantyState.NOT_ACTIVATED), item(WarrantyState.NOT_ACTIVATED)), loaded = true),
            WarrantyUiState(listOf(item(WarrantyState.ACTIVE, 40), item(WarrantyState.ACTIVE, 12)), loaded = true),
        ).map { warrantyFace(it, s) }
        // Not loaded gives an ellipsis and a failed load a dash. No items, or only expired ones,
        // give "none". Two not-activated items give the count 2 with the attention mark. Active
        // items at 40 and 12 days show the smaller, 12, with the done mark.
        assertEquals(
            listOf(
                WidgetFace("…"), WidgetFace("—"), WidgetFace("Немає"), WidgetFace("Немає"),
                WidgetFace("2", "пристрої чекають", WidgetMark.ATTENTION),
                WidgetFace("Активна", "ще 12 дн.", WidgetMark.DONE),
            ),
            faces,
        )
    }
}
