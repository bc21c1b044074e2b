/*
 * Runs news, wallet and home composables under Robolectric. A MockEngine answers by "path?query"
 * from scripted queues whose last answer repeats, and records each requested key in sent. A shared
 * ApiCache reads the mutable clock, so a test makes cached answers stale by advancing it. Compose
 * tests show content in a lazily launched screen host that is closed after each test. Wallet calls
 * go through a SessionManager that one test signs in.
 */
package one.gelius.feature.home

import one.gelius.test.launchScreenHost
import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.assertEquals
import kotlinx.coroutines.test.runTest
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.network.ApiCache
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.ContentApi
import one.gelius.core.network.LoyaltyApi
import one.gelius.core.network.RefreshedTokens
import one.gelius.core.network.SessionManager
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryResponseCache
import one.gelius.core.storage.InMemoryTokenStorage
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** News and wallet through their controllers and repositories, over the APIs on a MockEngine. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /** "path?query" -> status and body, the last answer repeating. */
    private val routes = mutableMapOf<String, MutableList<Pair<Int, String>>>()
    private val sent = mutableListOf<String>()
    /**
     * Unlike FakeServer there is no 404 fallback: getValue throws for an unrouted path, so an
     * unexpected request fails the test.
     */
    private val engine = MockEngine { request ->
        val key = request.url.encodedPathAndQuery
        sent += key
        val queue = routes.getValue(key)
        val (status, body) = if (queue.size > 1) queue.removeAt(0) else queue.single()
        val type = if (status < 400) "application/json" else "application/problem+json"
        respond(body, HttpStatusCode.fromValue(status), headersOf(HttpHeaders.ContentType, type))
    }
    private val client = createHttpClient(engine, ApiConfig(host = "api.test"))
    private var clock = 1_000L
    private val cache = ApiCache(InMemoryResponseCache(), clock = { clock })
    /**
     * Its second argument always yields a failed RefreshedTokens result.
     */
    private val session = SessionManager(InMemoryTokenStorage(), { Result.failure<RefreshedTokens>(IllegalStateException()) })
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Lazy, so tests that show nothing never launch a host; close() checks isInitialized for the
     * same reason.
     */
    private val host = lazy { launchScreenHost() }
    private fun show(content: @Composable () -> Unit) = host.value.onActivity { it.setContent { GeliusTheme(content = content) } }

    /** Closed, so no composition of a test outlives it. */
    @After
    fun close() {
        if (host.isInitialized()) host.value.close()
    }

    /**
     * A 500 with a problem body, used as the failing answer in several routes.
     */
    private val failed = 500 to """{"title":"Down","status":500}"""

    private fun route(key: String, vararg answers: Pair<Int, String>) {
        routes[key] = answers.toMutableList()
    }

    @Test
    fun newsIsServedFromTheCacheWhileFresh() = runTest {
        // The first request gets the two cards and every later one gets the 500.
        route(
            "/api/v1/content/news?locale=uk",
            200 to """[{"id":"n1","title":"New","link_url":"https://gelius.test/n1"},{"id":"n2","title":"Old","link_url":"http://x"}]""",
            failed,
        )
        val repository = NewsRepository(ContentApi(client), "uk", cache)
        val first = NewsController(repository, this)
        first.load().join()
        // Only the https link is openable; the plain http one maps to null.
        assertEquals(listOf("https://gelius.test/n1", null), first.state.value.cards.map { it.openableLink })

        // A new controller (a new Home) shows the cached cards and asks nothing while they are fresh.
        val second = NewsController(repository, this)
        second.load().join()
        assertEquals(listOf("n1", "n2"), second.state.value.cards.map { it.id })
        assertEquals(1, sent.size)

        // Stale: fetched again; the failure keeps the cards and is not shown as failed.
        clock += 10 * 60 * 1000L
        second.load().join()
        assertEquals(2, sent.size)
        // Cards stay as they were, loaded stays true and failed stays false; the last field is 1
        // 000, the clock at the first successful fetch.
        assertEquals(NewsState(second.state.value.cards, loaded = true, failed = false, 1_000L), second.state.value)
    }

    @Test
    fun theThreeWalletLoadsFailIndependently() = runTest {
        session.onSignedIn("a1", "r1", 3600, null)
        // Bonus succeeds then fails, promo codes fail then succeed, and subscriptions always
        // answer the same, so each section's outcome is independent.
        route("/api/v1/loyalty/bonuses", 200 to """{"balance":1250}""", failed)
        route("/api/v1/loyalty/promo-codes?locale=uk", failed, 200 to """[{"id":"p1","code":"GELIUS10","title":"-10%"}]""")
        route(
            "/api/v1/loyalty/subscriptions?locale=uk",
            200 to """[{"id":"s1","title":"Care","status":"active"},{"id":"s2","title":"Old","status":"ended"}]""",
        )
        val wallet = WalletController(WalletRepository(LoyaltyApi(client, session), "uk", cache), this)
        wallet.load().join()
        with(wallet.state.value) {
            assertEquals(Section.Ready(Bonus(1250)), bonus)
            assertEquals(Section.Failed, promoCodes)
            // Only s1 is active; s2 has status ended and is not counted.
            assertEquals(1, activeSubscriptions)
        }

        // The next load: the bonus fails but keeps its shown value; the promo codes arrive.
        wallet.load(force = true).join()
        with(wallet.state.value) {
            // A failed refresh keeps the last ready bonus instead of switching to Failed.
            assertEquals(Section.Ready(Bonus(1250)), bonus)
            assertEquals(listOf("GELIUS10"), promoCodes.dataOrNull()?.map { it.code })
        }
    }

    @Test
    fun widgetFaces() {
        val s = ukrainianHomeStrings
        val promo = PromoCode("p1", "A", "t", "", "", null)
        val care = Subscription("s1", "Care", "", "", active = true, endsAt = null)
        val off = care.copy(active = false)
        // Loading shows an ellipsis and Failed a dash. A ready bonus is grouped with a no-break
        // space, and counts cover every promo code but only active subscriptions (care, off, care
        // gives 2).
        val faces = listOf(
            bonusFace(Section.Loading, s), bonusFace(Section.Failed, s), bonusFace(Section.Ready(Bonus(12345)), s),
            promoFace(Section.Ready(emptyList()), s), promoFace(Section.Ready(listOf(promo, promo)), s),
            subscriptionFace(WalletState(subscriptions = Section.Failed), s),
            subscriptionFace(WalletState(subscriptions = Section.Ready(listOf(off))), s),
            subscriptionFace(WalletState(subscriptions = Section.Ready(listOf(care, off, care))), s),
        )
        assertEquals(
            listOf(
                WidgetFace("…"), WidgetFace("—"), WidgetFace("12\u00A0345", "бонусів"),
                WidgetFace("Немає"), WidgetFace("2", "активні"),
                WidgetFace("—"), WidgetFace("Немає"), WidgetFace("2", "активні"),
            ),
            faces,
        )
    }

    @Test
    fun aNewsCardOpensItsHttpsLinkOnly() {
        val opened = mutableListOf<String>()
        val handler = object : UriHandler {
            override fun openUri(uri: String) {
                opened += uri
            }
        }
        val cards = listOf(NewsCard("n1", "New", "", "", "https://gelius.test/n1"), NewsCard("n2", "Old", "", "", "http://x"))
        // The slider reads LocalUriHandler, so the recording handler here receives every link it
        // opens.
        show { CompositionLocalProvider(LocalUriHandler provides handler) { NewsSlider(cards, ukrainianHomeStrings) } }
        // Clicking the http card opens nothing; only the https card's link is recorded.
        compose.onNodeWithText("Old").performClick()
        compose.onNodeWithText("New").performClick()
        assertEquals(listOf("https://gelius.test/n1"), opened)
    }

    @Test
    fun theDetailScreensShowTheWalletAndCopyACode() {
        val s = ukrainianHomeStrings
        // Changing this state swaps the screen inside one composition, so all three screens are
        // checked with one host.
        val screen = mutableIntStateOf(0)
        show {
            when (screen.intValue) {
                0 -> BonusesScreen(Section.Ready(Bonus(1250)), s, onBack = {})
                1 -> SubscriptionsScreen(Section.Ready(listOf(Subscription("s1", "Care", "", "", true, "2027-03-01T00:00:00Z"))), s, {})
                else -> PromoCodesScreen(Section.Ready(listOf(PromoCode("p1", "GELIUS10", "-10%", "", "", null))), s, {})
            }
        }
        compose.onNodeWithText("1\u00A0250").assertExists()
        compose.onNodeWithText("бонусів").assertExists()
        screen.intValue = 1
        // The ISO end date is shown as day, month and year.
        compose.onNodeWithText("до 01.03.2027").assertExists()
        compose.onNodeWithText("Активна").assertExists()
        screen.intValue = 2
        // A promo code with a null expiry shows the text for no time limit.
        compose.onNodeWithText("без обмеження за строком").assertExists()
        compose.onNodeWithText("Копіювати").performClick()
        compose.onNodeWithText("Скопійовано").assertExists()
        host.value.onActivity {
            // Copying puts the code on the system clipboard, read back through the host's
            // activity.
            assertEquals("GELIUS10", it.getSystemService(ClipboardManager::class.java)?.primaryClip?.getItemAt(0)?.text.toString())
        }
    }
}
