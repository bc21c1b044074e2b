/*
 * Builds the app's HTTP client, session, response cache and the devices and catalogue repositories
 * on top of a Ktor MockEngine. Tests script answers with route(), keyed by "METHOD path?query".
 * Each key holds a queue whose last answer repeats, and any unrouted request gets a 404 problem
 * body. Every request is recorded in sent, body included, for assertions. The session and cache
 * both read the mutable clock, so a test moves their time by changing it. The session is signed in
 * during construction, before any repository call.
 */
package one.gelius.feature.devices

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.content.TextContent
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import one.gelius.core.network.ApiCache
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.CatalogueApi
import one.gelius.core.network.DevicesApi
import one.gelius.core.network.SessionManager
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryResponseCache
import one.gelius.core.storage.InMemoryTokenStorage

/** The devices and catalogue APIs on a MockEngine, signed in, joined to the repositories as the app joins them. */
class FakeServer {
    /** "METHOD path?query" -> answers; the last one repeats. */
    private val routes = mutableMapOf<String, MutableList<Pair<Int, String>>>()

    /** Every request as "METHOD path?query body". */
    val sent: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /**
     * Milliseconds read by the session and cache lambdas at each call, so assigning it takes
     * effect at once for both.
     */
    var clock = 1_000L

    private val engine = MockEngine { request ->
        val key = "${request.method.value} ${request.url.encodedPathAndQuery}"
        // Only TextContent bodies are recorded; for other bodies the text is empty and trim()
        // drops the trailing space, so a GET reads as "GET /path?query".
        sent += "$key ${(request.body as? TextContent)?.text.orEmpty()}".trim()
        // An unrouted key gets a new single-answer 404 list each time, so nothing is stored in
        // routes.
        val queue = routes[key] ?: mutableListOf(404 to """{"code":"not_found"}""")
        // All answers but the last are consumed in order. With two answers, the first request gets
        // the first one and every later request gets the second.
        val (status, body) = if (queue.size > 1) queue.removeAt(0) else queue.single()
        // Error statuses (400 and up) are sent as problem+json, matching the error bodies the
        // tests script.
        val type = if (status < 400) "application/json" else "application/problem+json"
        respond(body, HttpStatusCode.fromValue(status), headersOf(HttpHeaders.ContentType, type))
    }
    private val client = createHttpClient(engine, ApiConfig(host = "api.test"))
    /**
     * The second argument always yields a failure, and the third reads the shared clock.
     */
    private val session = SessionManager(InMemoryTokenStorage(), { Result.failure(IllegalStateException()) }, { clock })
    /**
     * One cache is shared by both repositories below, so entries written through one repository
     * are seen under the same clock.
     */
    val cache = ApiCache(InMemoryResponseCache()) { clock }
    val devices = DeviceRepository(DevicesApi(client, session), "1.0", cache)
    val catalogue = CatalogueRepository(CatalogueApi(client), "uk", cache)

    init {
        // runBlocking because init cannot suspend; this runs once per FakeServer.
        runBlocking { session.onSignedIn("a1", "r1", 3600, null) }
    }

    /**
     * Replaces any answers scripted earlier for the same key.
     */
    fun route(key: String, vararg answers: Pair<Int, String>) {
        routes[key] = answers.toMutableList()
    }

    companion object {
        /**
         * Device d1 as the server returns it; used as a list element and as the POST answer.
         */
        const val KRAZI = """{"id":"d1","serial_number":"112233445566","model_code":"GP-TWS026",
            "name":"Krazi Hybrid","display_name":"My Krazi","firmware_version":"1.0.4","battery_percent":78}"""

        /** A profile whose settings schema has one field of each kind and one the app can't show. */
        const val PROFILES = """[{"model_code":"GP-TWS026","profile_version":1,"codec_family":"yslink_ble_v1",
            "document":{"settings_schema":{"type":"object","properties":{
              "noise_mode":{"type":"string","title":"Noise","enum":["0","1"],"enumNames":["Off","ANC"],"default":"0"},
              "game_mode":{"type":"boolean","title":"Game mode","default":false},
              "volume":{"type":"integer","title":"Volume","minimum":0,"maximum":10},
              "nickname":{"type":"string","title":"Nickname","maxLength":8},
              "schedule":{"type":"array"}}}}}]"""
    }
}
