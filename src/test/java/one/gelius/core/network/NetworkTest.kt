package one.gelius.core.network

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.content.TextContent
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonPrimitive
import one.gelius.core.network.dto.InstallationDto
import one.gelius.core.storage.InMemoryResponseCache
import one.gelius.core.storage.InMemoryTokenStorage
import one.gelius.core.storage.StoredSession
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The APIs over a MockEngine, joined as buildAppGraph joins them. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /** "METHOD path?query" -> status and body; a 4xx/5xx body is served as problem+json. */
    private val routes = mutableMapOf<String, MutableList<Pair<Int, String>>>()
    /** Every request as "METHOD path?query|bearer|body". */
    private val sent = mutableListOf<String>()
    /**
     * The key is the method and the encoded path with its query. A key with no route throws from
     * getValue, which fails that call.
     */
    private val engine = MockEngine { request ->
        val key = "${request.method.value} ${request.url.encodedPathAndQuery}"
        sent += "$key|${request.headers[HttpHeaders.Authorization].orEmpty()}|${(request.body as? TextContent)?.text.orEmpty()}"
        val queue = routes.getValue(key)
        // With two or more answers queued, the first is taken off. The last stays and is served to
        // every later call, so a 401 followed by a 200 gives 401 once and 200 from then on.
        val (status, body) = if (queue.size > 1) queue.removeAt(0) else queue.single()
        // Below 400 is served as JSON. 400 and above is served as problem+json, as an error would
        // be.
        val type = if (status < 400) "application/json" else "application/problem+json"
        respond(body, HttpStatusCode.fromValue(status), headersOf(HttpHeaders.ContentType, type))
    }
    /**
     * Milliseconds read by both the cache and the session. Tests move it forward by hand.
     */
    private var clock = 1_000L
    private val storage = InMemoryTokenStorage()
    private val cache = ApiCache(store = InMemoryResponseCache(), clock = { clock })
    /**
     * lateinit because the session's refresh lambda needs accounts, while accounts needs the
     * session and the client. init assigns it before any test runs.
     */
    private lateinit var accounts: AccountsApi
    private val session = SessionManager(
        storage = storage,
        refreshTokens = { token -> accounts.refresh(token).map { RefreshedTokens(it.accessToken, it.refreshToken, it.expiresIn) } },
        now = { clock },
        onSessionEnded = cache::clear,
    )
    private val client = createHttpClient(engine, ApiConfig(host = "api.test"))

    init {
        accounts = AccountsApi(client, session)
    }

    private fun route(key: String, vararg answers: Pair<Int, String>) {
        routes[key] = answers.toMutableList()
    }

    /**
     * Signs in with refresh token r1, valid for 3600 seconds from the current clock.
     */
    private suspend fun signedIn(token: String = "a1") = session.onSignedIn(token, "r1", 3600, null)

    private val device = """{"id":"d1","serial_number":"S1","model_code":"M1","display_name":"Mine","battery_percent":70}"""
    private val ticket = """{"id":"t1","topic":"support","subject":"Hi","status":"open","unread":1}"""
    private val message = """{"id":"m1","from_staff":false,"body":"Hello","created_at":"2026-01-01T00:00:00Z"}"""

    @Test
    fun accounts() = runTest {
        route("POST /api/v1/accounts/login", 200 to """{"access_token":"a1","refresh_token":"r1","expires_in":60,
            "installation_id":"i1","user":{"id":"u1","display_name":"Demo"},"next_steps":["verify_email"]}""")
        route("POST /api/v1/accounts/me/phone/start", 200 to """{"destination":"+38*67","resend_after_seconds":30}""")
        val installation = InstallationDto(null, "android", "1.0", "15", "Pixel")
        // Login has no session yet, so it is sent with no bearer. The call after signedIn carries
        // a1.
        val auth = accounts.login("a@b.c", "pw", installation).getOrThrow()
        assertEquals(listOf("u1", "Demo", "verify_email"), listOf(auth.user.id, auth.user.displayName, auth.nextSteps.single()))
        signedIn()
        assertEquals(30, accounts.startPhoneAttach("+380").getOrThrow().resendAfterSeconds)
        assertEquals(
            listOf(
                """POST /api/v1/accounts/login||{"email":"a@b.c","password":"pw","installation":{"platform":"android","app_version":"1.0","os_version":"15","device_name":"Pixel"}}""",
                """POST /api/v1/accounts/me/phone/start|Bearer a1|{"phone":"+380"}""",
            ),
            sent,
        )
    }

    @Test
    fun devices() = runTest {
        signedIn()
        val api = DevicesApi(client, session)
        route("POST /api/v1/devices", 201 to device)
        route("PUT /api/v1/devices/d1/settings", 200 to """{"values":{"game_mode":true},"revision":4,"profile_version":1}""")
        route("DELETE /api/v1/devices/d1", 404 to """{"code":"device_not_found"}""")
        route("GET /api/v1/protocols/profiles", 200 to """[{"model_code":"M1","profile_version":2,"codec_family":"jieli_rcsp","document":{}}]""")
        assertEquals(70, api.bind("S1", "M1", "Mine").getOrThrow().batteryPercent)
        // The request sends expected_revision 3, and the answer carries revision 4.
        assertEquals(4, api.updateSettings("d1", mapOf("game_mode" to JsonPrimitive(true)), 3).getOrThrow().revision)
        // A device already gone counts as revoked.
        assertTrue(api.revoke("d1").isSuccess)
        // A public call: its log line has an empty bearer.
        assertEquals("jieli_rcsp", api.profiles("1.0").getOrThrow().single().codecFamily)
        assertEquals(
            listOf(
                """POST /api/v1/devices|Bearer a1|{"serial_number":"S1","model_code":"M1","name":"Mine"}""",
                """PUT /api/v1/devices/d1/settings|Bearer a1|{"values":{"game_mode":true},"expected_revision":3}""",
                "DELETE /api/v1/devices/d1|Bearer a1|",
                "GET /api/v1/protocols/profiles||",
            ),
            sent,
        )
    }

    @Test
    fun publicReads() = runTest {
        // The route key holds the query parameters in this exact order, so a different order would
        // find no route.
        route("GET /api/v1/devices/catalogue?page=2&locale=uk&category=earbuds", 200 to
            """{"results":[{"key":"k","name":"Krazi","beacons":[{"brand_id":47,"product_id":24}]}],"next_page":null}""")
        route("GET /api/v1/content/news?locale=uk", 200 to """[{"id":"n1","title":"New","link_url":"https://x"}]""")
        route("GET /api/v1/media/playlists", 200 to """[{"id":"p","title":"P","tracks":[{"id":"t","title":"T","audio_url":"u","duration_seconds":3}]}]""")
        val page = CatalogueApi(client).page(2, "uk", category = "earbuds").getOrThrow()
        // A null next_page parses to null.
        assertEquals(listOf(47, null), listOf(page.results.single().beacons.single().brandId, page.nextPage))
        assertEquals("https://x", ContentApi(client).news("uk").getOrThrow().single().linkUrl)
        assertEquals(3, MediaApi(client).playlists().getOrThrow().single().tracks.single().durationSeconds)
        // None of these public reads carried a bearer or a body.
        assertTrue(sent.all { it.endsWith("||") })
    }

    @Test
    fun loyaltyAndAssistant() = runTest {
        signedIn()
        route("GET /api/v1/loyalty/promo-codes", 200 to """[{"id":"p1","code":"GELIUS10","title":"T","valid_until":null}]""")
        route("POST /api/v1/assistant/chat", 200 to """{"reply":"Hi","remaining_today":49}""")
        // A null locale sends no parameter at all.
        assertEquals("GELIUS10", LoyaltyApi(client, session).promoCodes(null).getOrThrow().single().code)
        val reply = AssistantApi(client, session).ask(AssistantRequest(listOf(AssistantTurnDto("user", "Hello")))).getOrThrow()
        assertEquals(49, reply.remainingToday)
        assertEquals(
            listOf(
                "GET /api/v1/loyalty/promo-codes|Bearer a1|",
                """POST /api/v1/assistant/chat|Bearer a1|{"messages":[{"role":"user","text":"Hello"}]}""",
            ),
            sent,
        )
    }

    @Test
    fun support() = runTest {
        signedIn()
        val api = SupportApi(client, session)
        route("POST /api/v1/support/tickets", 201 to """{"ticket":$ticket,"messages":[$message]}""")
        route("POST /api/v1/support/tickets/t1/messages", 201 to message)
        route("POST /api/v1/support/tickets/t1/close", 200 to ticket.replace("open", "closed"))
        assertEquals("Hello", api.open("support", "Hi", "Hello", null, "c1").getOrThrow().messages.single().body)
        assertEquals("m1", api.send("t1", "Hello", "c2").getOrThrow().id)
        assertEquals("closed", api.close("t1").getOrThrow().status)
        assertEquals(
            listOf(
                """POST /api/v1/support/tickets|Bearer a1|{"topic":"support","subject":"Hi","message":"Hello","client_id":"c1"}""",
                """POST /api/v1/support/tickets/t1/messages|Bearer a1|{"body":"Hello","client_id":"c2"}""",
                "POST /api/v1/support/tickets/t1/close|Bearer a1|",
            ),
            sent,
        )
    }

    @Test
    fun unauthorizedRefreshesOnceAndRetries() = runTest {
        signedIn()
        route("POST /api/v1/accounts/token/refresh", 200 to """{"access_token":"a2","refresh_token":"r2","expires_in":60}""")
        // The first call gets 401, the refresh runs, and the retry gets 200.
        route("GET /api/v1/devices", 401 to "{}", 200 to "[$device]")
        assertEquals("d1", DevicesApi(client, session).list().getOrThrow().single().id)
        // An expires_in of 60 at clock 1,000 gives 60 × 1,000 + 1,000 = 61,000 ms.
        assertEquals(StoredSession("a2", "r2", 61_000), storage.read())
        // A 401 again after the refresh is an error, not a second refresh.
        route("GET /api/v1/devices/d1", 401 to """{"code":"token_invalid"}""")
        // Each call refreshes at most once. Here the refresh gives a2 again, the retry still gets
        // 401, and its code comes back as ApiError.Http.
        assertEquals("token_invalid", (DevicesApi(client, session).get("d1").apiError() as ApiError.Http).code)
        assertEquals(
            listOf(
                "GET /api/v1/devices|Bearer a1|",
                """POST /api/v1/accounts/token/refresh||{"refresh_token":"r1"}""",
                "GET /api/v1/devices|Bearer a2|",
                "GET /api/v1/devices/d1|Bearer a2|",
                """POST /api/v1/accounts/token/refresh||{"refresh_token":"r2"}""",
                "GET /api/v1/devices/d1|Bearer a2|",
            ),
            sent,
        )
    }

    @Test
    fun failedRefreshEndsSessionAndClearsCache() = runTest {
        signedIn()
        // Seeds the cache so that clearing it when the session ends can be seen.
        cache.write("devices.list", String.serializer(), "kept")
        route("GET /api/v1/support/tickets", 401 to "{}")
        route("POST /api/v1/accounts/token/refresh", 401 to """{"code":"invalid_refresh_token"}""")
        // A 401 followed by a refresh that is itself rejected ends as SessionExpired.
        assertEquals(ApiError.SessionExpired, SupportApi(client, session).tickets().apiError())
        assertEquals(SessionState.SignedOut, session.state.value)
        assertNull(storage.read())
        assertNull(cache.read("devices.list", String.serializer()))
        // Only the tickets call and the one refresh were sent, and no retry followed.
        assertEquals(2, sent.size)
    }

    @Test
    fun aSignOutDuringARefreshStaysSignedOut() = runTest {
        val answer = CompletableDeferred<Result<RefreshedTokens>>()
        // A separate manager whose refresh waits on answer, so the test chooses when it finishes.
        val racing = SessionManager(storage, refreshTokens = { answer.await() })
        racing.onSignedIn("a1", "r1", 3600, null)
        val refreshing = launch { racing.refresh(null) }
        // runCurrent lets the refresh start and suspend in await before sign-out begins.
        runCurrent()
        val signingOut = launch { racing.signOut() }
        runCurrent()
        // The tokens arrive only after sign-out, and they must neither be stored nor revive the
        // session.
        answer.complete(Result.success(RefreshedTokens("a2", "r2", 60)))
        joinAll(refreshing, signingOut)
        assertEquals(SessionState.SignedOut, racing.state.value)
        assertNull(storage.read())
    }

    @Test
    fun errorsMapToApiError() = runTest {
        signedIn()
        val api = DevicesApi(client, session)
        route("POST /api/v1/devices", 409 to """{"type":"x","title":"x","status":409,"code":"serial_already_bound"}""")
        route("GET /api/v1/devices", 502 to "Bad gateway")
        route("GET /api/v1/devices/warranty", 200 to """[{"no_device_id":1}]""")
        val bound = api.bind("S1", "M1", "").apiError() as ApiError.Http
        assertEquals(409 to ErrorCodes.SERIAL_ALREADY_BOUND, bound.status to bound.code)
        // A body that is no problem document still gives a typed error.
        assertEquals("http_502", (api.list().apiError() as ApiError.Http).code)
        // A 200 whose items lack the required field gives Malformed rather than Http.
        assertIs<ApiError.Malformed>(api.warranty().apiError())
        // With no session nothing is sent.
        session.signOut()
        assertEquals(ApiError.SessionExpired, api.settings("d1").apiError())
        // Three requests were sent: bind, list and warranty. settings after sign-out sent nothing.
        assertEquals(3, sent.size)
    }

    @Test
    fun restoredSessionIsUsedWithoutARequest() = runTest {
        // An expiry of 0 is before the clock's 1,000, yet restore makes no request, and me() sends
        // the stored token as it is.
        storage.write(StoredSession("kept", "r1", 0))
        session.restore()
        assertEquals(SessionState.SignedIn("kept"), session.state.value)
        assertEquals(emptyList(), sent)
        route("GET /api/v1/accounts/me", 200 to """{"id":"u1"}""")
        assertEquals("u1", accounts.me().getOrThrow().id)
        assertEquals(listOf("GET /api/v1/accounts/me|Bearer kept|"), sent)
    }

    @Test
    fun cacheServesFreshAndDropsStale() {
        cache.write("k", String.serializer(), "v")
        val kept = cache.read("k", String.serializer())!!
        // 59,999 ms after the write, with a 60,000 ms limit, the entry is still fresh. One more
        // millisecond makes it stale.
        clock += 59_999
        assertEquals("v" to true, kept.value to cache.isFresh(kept.atMillis, 60_000))
        clock += 1
        assertTrue(!cache.isFresh(kept.atMillis, 60_000))
        // An entry that no longer decodes is a miss.
        assertNull(cache.read("k", Int.serializer()))
    }
}
