/*
 * Serves a fake HTTP API inside the app by putting a Ktor MockEngine in place of the network
 * engine when the build's DEMO_MODE flag is set. Each request goes through one DemoState built
 * over a storage file, and its Answer supplies the reply's body, status and content type. Fixed
 * tables describe known device models and a paged product catalogue, and helpers render them,
 * device records and problems as JSON text.
 */
package one.gelius.android

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.headersOf
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * Keyed by model code. In defaults, each setting value is already JSON literal text, so "\"1\"" is
 * a JSON string and "false" is a boolean.
 */
internal val CATALOGUE = mapOf(
    "GP-TWS026" to KnownModel(
        displayName = "Gelius Krazi Hybrid",
        firmware = "1.0.4",
        battery = 78,
        slug = "krazi-hybrid",
        warrantyMonths = 12,
        defaults = mapOf("noise_mode" to "\"1\"", "game_mode" to "false"),
    ),
    "GP-SW-A5" to KnownModel(
        displayName = "Gelius Smart Watch A5",
        firmware = "2.1.0",
        battery = 42,
        slug = "smart-watch-a5",
        warrantyMonths = 24,
        defaults = mapOf("brightness" to "60", "watchface" to "\"1\"", "notifications" to "true"),
    ),
)

/**
 * Paged demo catalogue: two known models plus synthetic store products,
 * filterable by category.
 */
private val DEMO_CATALOGUE = listOf(
    DemoProduct("model:GP-TWS026", "Gelius Krazi Hybrid", "earbuds", "GP-TWS026", "available"),
    DemoProduct("model:GP-SW-A5", "Gelius Smart Watch A5", "smart-watches", "GP-SW-A5", "coming_soon"),
    DemoProduct("product:d1", "Навушники TWS (демо)", "earbuds"),
    DemoProduct("product:d2", "Портативна колонка (демо)", "speakers"),
    DemoProduct("product:d3", "Колонка з підсвіткою (демо)", "speakers"),
    DemoProduct("product:d4", "Смарт-годинник Kids (демо)", "smart-watches"),
    DemoProduct("product:d5", "Стабілізатор для смартфона (демо)", "gimbals"),
    DemoProduct("product:d6", "Повербанк 10 000 mAh (демо)", ""),
)

/**
 * cataloguePage uses this both to cut each page and to decide whether another page follows.
 */
private const val DEMO_PAGE_SIZE = 4

/**
 * Returns the text of a TextContent body, or an empty string for any other kind of body.
 */
internal fun HttpRequestData.bodyText(): String = (body as? TextContent)?.text ?: ""

/** The demo backend when the build selects it (DEMO_MODE), else null: the app talks to the API. */
fun demoBackend(storage: File): HttpClientEngine? = if (BuildConfig.DEMO_MODE) demoEngine(storage) else null

fun demoEngine(storage: File): HttpClientEngine {
    // The engine creates this state once, so every request made through the engine's client sees
    // the same DemoState.
    val state = DemoState(storage)
    return MockEngine { request ->
        val answer = state.answer(request)
        respond(
            content = answer.content,
            status = answer.status,
            headers = headersOf(HttpHeaders.ContentType, answer.contentType),
        )
    }
}

/**
 * Pages count from 1, and an empty category matches every product. With category "" there are
 * eight items, so page 2 drops four and keeps items five to eight; 8 > 8 is false, so next_page is
 * null.
 */
internal fun cataloguePage(page: Int, category: String): String {
    val matching = DEMO_CATALOGUE.filter { category.isEmpty() || it.category == category }
    val window = matching.drop((page - 1) * DEMO_PAGE_SIZE).take(DEMO_PAGE_SIZE)
    val more = matching.size > page * DEMO_PAGE_SIZE
    // Only GP-TWS026 rows get beacon and name-marker entries; every other row gets empty arrays.
    val rows = window.joinToString(",") { item ->
        val beacons = if (item.model == "GP-TWS026") "[{\"brand_id\":47,\"product_id\":24}]" else "[]"
        val markers = if (item.model == "GP-TWS026") "[\"krazi\",\"tws026\"]" else "[]"
        // Only the Krazi Hybrid earbuds carry a pairing hint.
        val hint = if (item.model == "GP-TWS026") {
            "Дістаньте навушники з кейса й переконайтеся, що вони ввімкнені."
        } else {
            ""
        }
        """{"key":"${item.key}","name":"${item.name}","image_url":"","product_slug":"",
                "model_code":"${item.model}","app":"${item.app}","pairing_hint":"$hint",
                "category":"${item.category}","beacons":$beacons,"name_markers":$markers}"""
    }
    // next_page is either the following page number or a bare JSON null.
    val next = if (more) "${page + 1}" else "null"
    return """{"results":[$rows],"next_page":$next}"""
}

/**
 * Renders one device record as JSON text, with settings_revision always set to 0.
 */
internal fun deviceJson(
    id: String,
    serial: String,
    model: String,
    name: String,
    displayName: String,
    firmware: String,
    battery: Int,
    slug: String,
    warranty: Int,
) = """
    {"id":"$id","serial_number":"$serial","model_code":"$model","name":"$name",
     "display_name":"$displayName","firmware_version":"$firmware",
     "battery_percent":$battery,
     "catalogue":{"product_slug":"$slug","warranty_months":$warranty},
     "settings_revision":0}
"""

/**
 * Builds an error Answer in problem+json form that repeats the HTTP status number in the body.
 */
internal fun problem(code: String, status: HttpStatusCode) = Answer(
    content = """{"type":"about:blank","title":"Demo","status":${status.value},"code":"$code","detail":"Demo build."}""",
    status = status,
    contentType = "application/problem+json",
)
