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
 * Used only as the register fallback, converted to Int to match warrantyMonths.
 */
private const val WARRANTY_MONTHS = 12L

/**
 * The setting values are JSON-encoded text. The quoted "\"1\"" is a JSON string, matching the
 * string enums in PROFILES. Unquoted values are JSON numbers or booleans.
 */
private val CATALOGUE = mapOf(
    "GP-TWS026" to KnownModel(
        name = "Gelius Krazi Hybrid",
        firmware = "1.0.4",
        battery = 78,
        slug = "krazi-hybrid",
        warrantyMonths = 12,
        settings = mapOf("noise_mode" to "\"1\"", "game_mode" to "false"),
    ),
    "GP-SW-A5" to KnownModel(
        name = "Gelius Smart Watch A5",
        firmware = "2.1.0",
        battery = 42,
        slug = "smart-watch-a5",
        warrantyMonths = 24,
        settings = mapOf("brightness" to "60", "watchface" to "\"1\"", "notifications" to "true"),
    ),
)

private data class DemoProduct(
    val key: String,
    val name: String,
    val category: String,
    val model: String? = null,
    val app: String? = null,
    val warranty: Int = 24,
    val image: String? = null,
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

private const val CATEGORIES = """
    [{"slug":"earbuds","name":"Навушники","icon":"earbuds"},
     {"slug":"speakers","name":"Колонки","icon":"speaker"},
     {"slug":"smart-watches","name":"Смарт-годинники","icon":"watch"},
     {"slug":"gimbals","name":"Стабілізатори","icon":"gimbal"}]
"""

private const val DEMO_PAGE_SIZE = 4

/**
 * Any other body type yields an empty string, so every regex lookup on it finds nothing.
 */
private fun HttpRequestData.bodyText(): String = (body as? TextContent)?.text ?: ""

private const val USER = """
    {"id":"11111111-1111-1111-1111-111111111111","email":"demo@demo.example",
     "phone":"+380000000067","display_name":"Demo","locale":"uk",
     "phone_verified":true,"email_verified":true,"has_password":true}
"""

private const val SIGNED_IN = """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600,
     "installation_id":"22222222-2222-2222-2222-222222222222",
     "created":false,"next_steps":[],
     "user":$USER}
"""

private const val REJECTED_CODE = "111111"
private const val REJECTED_EMAIL = "wrong@"

private const val CHALLENGE = """
    {"destination":"+38*******67","expires_at":"2099-01-01T00:00:00Z",
     "resend_after_seconds":30}
"""

private const val TOKENS = """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600}
"""

fun demoBackend(storage: File): HttpClientEngine? = null

fun demoEngine(storage: File): HttpClientEngine {
    // State lives in memory for one engine. Registered devices and the combined flag are lost when
    // a new engine is built.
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

private class DemoState(private val storage: File) {
    private val devices = mutableListOf<JsonObject>()
    /**
     * The storage file is only checked for existence, once, when the state is created. If it
     * exists, combined-setup starts as needed until a device posts its combined setup.
     */
    private var combined = storage.exists()
    private var sequence = 0

    fun answer(request: HttpRequestData): Answer {
        // The match checks each method and path pair in order. A branch that contains `$id` only
        // matches when the path has that exact device segment. With no device segment, `$id`
        // renders as the text null, so those branches compare against ".../null/...".
        val path = request.url.encodedPath
        // This captures the first segment after /v1/devices/, so "register" or "combined-setup"
        // also land here. The fixed-path branches are listed first, and each one pairs its path
        // with its method.
        val id = Regex("^/v1/devices/([^/]+)").find(path)?.groupValues?.get(1)
        return when (request.method to path) {
            HttpMethod.Post to "/v1/auth/register",
            HttpMethod.Post to "/v1/auth/login",
            HttpMethod.Post to "/v1/auth/login/verify",
            HttpMethod.Post to "/v1/auth/register/resend",
            -> {
                // A blank or rejected email returns 401 so the client
                // shows the error.
                val body = request.bodyText()
                // This takes the first match as raw text, with no JSON unescaping. A value
                // containing an escaped quote is cut at that quote.
                val email = Regex("\"email\"\\s*:\\s*\"([^\"]+)\"")
                    .find(body)?.groupValues?.get(1).orEmpty()
                // Any email containing the rejected fragment fails, as does a missing email. A
                // body that is not TextContent reads as empty, so it fails here too.
                if (email.isBlank() || email.contains(REJECTED_EMAIL)) {
                    problem("unauthorized", HttpStatusCode.Unauthorized)
                } else {
                    // The code is checked only after the email passes. A missing code is empty,
                    // which differs from the rejected one, so the challenge is returned.
                    val code = Regex("\"code\"\\s*:\\s*\"([^\"]+)\"")
                        .find(body)?.groupValues?.get(1).orEmpty()
                    // Only this exact code is refused, with 401. Every other code, or none,
                    // passes.
                    if (code == REJECTED_CODE) {
                        problem("invalid", HttpStatusCode.Unauthorized)
                    } else {
                        Answer(CHALLENGE)
                    }
                }
            }
            // Completion always signs in, whatever the body, with created false and no next steps.
            HttpMethod.Post to "/v1/auth/login/complete" -> Answer(SIGNED_IN)
            HttpMethod.Post to "/v1/auth/refresh" -> Answer(TOKENS)
            HttpMethod.Post to "/v1/auth/logout" -> Answer("{}")
            HttpMethod.Get to "/v1/products/categories" -> Answer(CATEGORIES)
            // A missing or non-numeric page defaults to 1. A missing category means every
            // category.
            HttpMethod.Get to "/v1/products" -> Answer(
                cataloguePage(
                    page = request.url.parameters["page"]?.toIntOrNull() ?: 1,
                    category = request.url.parameters["category"].orEmpty(),
                ),
            )
            HttpMethod.Get to "/v1/store/news" -> Answer(NEWS)
            HttpMethod.Get to "/v1/store/promo-codes" -> Answer(PROMO_CODES)
            HttpMethod.Get to "/v1/firmware-profiles" -> Answer(PROFILES)
            HttpMethod.Get to "/v1/me" -> Answer(USER)
            HttpMethod.Patch to "/v1/me" -> Answer(USER)
            HttpMethod.Get to "/v1/bonuses" -> Answer(BONUSES)
            HttpMethod.Get to "/v1/music/playlists" -> Answer(PLAYLISTS)
            HttpMethod.Get to "/v1/radio/stations" -> Answer(STATIONS)
            HttpMethod.Get to "/v1/subscriptions" -> Answer(SUBSCRIPTIONS)
            HttpMethod.Get to "/v1/devices" -> Answer(
                """{"items":${devices.joinToString(",", "[", "]")}}""",
            )
            HttpMethod.Get to "/v1/devices/combined-setup" -> Answer(
                if (combined) """{"needed":true}""" else """{"needed":false}""",
            )
            HttpMethod.Post to "/v1/devices/register" -> {
                // The counter is bumped before use, so ids start at device-1. Deleting a device
                // never frees its number.
                sequence += 1
                val model = request.bodyText()
                    .let { Regex("\"model_code\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.get(1) }
                // An unknown or missing model_code gives null here, and every field below falls
                // back to the Krazi Hybrid values. A missing code also becomes "GP-TWS026", but an
                // unknown code is kept as sent.
                val known = CATALOGUE[model]
                val issued = deviceJson(
                    id = "device-$sequence",
                    serial = "DEMO-$sequence",
                    model = model ?: "GP-TWS026",
                    name = model ?: "Gelius Krazi Hybrid",
                    displayName = known?.name ?: "Gelius Krazi Hybrid",
                    firmware = known?.firmware ?: "1.0.4",
                    battery = known?.battery ?: 78,
                    slug = known?.slug ?: "krazi-hybrid",
                    warranty = known?.warrantyMonths ?: WARRANTY_MONTHS.toInt(),
                )
                // The same text is stored and returned, so GET /v1/devices lists exactly what
                // register answered.
                devices.add(Json.parseToJsonElement(issued).jsonObject)
                Answer(issued, HttpStatusCode.Created)
            }
            HttpMethod.Post to "/v1/devices/$id/combined-setup" -> {
                // The flag is global, not per device. Once set, GET combined-setup reports false
                // for the rest of this state.
                if (id != null) {
                    combined = true
                }
                Answer("""{"needed":false}""")
            }
            HttpMethod.Delete to "/v1/devices/$id" -> {
                if (id != null) {
                    // An unknown id removes nothing. Either way the answer is {}.
                    devices.removeAll {
                        it["id"]?.jsonPrimitive?.content == id
                    }
                }
                Answer("{}")
            }
            HttpMethod.Delete to "/v1/devices/$id/firmware-helper" -> {
                if (id != null) {
                    // Only the matching device is rebuilt, without its two helper keys. Other
                    // devices keep their original objects. An unknown id changes nothing and still
                    // answers {}.
                    devices.replaceAll {
                        if (it["id"]?.jsonPrimitive?.content != id) it
                        else buildJsonObject {
                            it.forEach { (key, value) ->
                                if (key != "helper_model" && key != "helper_firmware") {
                                    put(key, value)
                                }
                            }
                        }
                    }
                }
                Answer("{}")
            }
            else -> problem("not_found", HttpStatusCode.NotFound)
        }
    }
}

/**
 * The page is 1-based and must be at least 1. With page 0 or below, drop gets a negative count and
 * throws. For example, with no category, page 1 holds items 1 to 4, and 8 > 4 so next_page is 2.
 * Page 2 holds items 5 to 8, and 8 > 8 is false so next_page is null.
 */
private fun cataloguePage(page: Int, category: String): String {
    // An empty category keeps every product, including the one whose category is blank. An unknown
    // category gives an empty result with next_page null.
    val matching = DEMO_CATALOGUE.filter { category.isEmpty() || it.category == category }
    val window = matching.drop((page - 1) * DEMO_PAGE_SIZE).take(DEMO_PAGE_SIZE)
    // This is true only when items remain beyond the current window, so the last full page still
    // reports null.
    val more = matching.size > page * DEMO_PAGE_SIZE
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
    // Because next_page is unquoted, it is a JSON number or JSON null.
    val next = if (more) "${page + 1}" else "null"
    return """{"results":[$rows],"next_page":$next}"""
}

private fun deviceJson(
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

private const val STATIONS = """
    [{"id":"s1","name":"Neon City FM","stream_url":"https://demo.test/live1","logo_url":"","genre":"Synthwave","country":"UA"},
     {"id":"s2","name":"Gelius Radio","stream_url":"https://demo.test/live2","logo_url":"","genre":"Pop","country":"UA"},
     {"id":"s3","name":"Night Drive Radio","stream_url":"https://demo.test/live3","logo_url":"","genre":"Electronic","country":"UA"},
     {"id":"s4","name":"Focus Waves","stream_url":"https://demo.test/live4","logo_url":"","genre":"Chill","country":"UA"}]
"""

private const val SUBSCRIPTIONS = """
    [{"id":"s1","slug":"care","title":"Gelius Care","description":"Розширений супровід і гарантія.",
      "image_url":"","status":"active","ends_at":"2027-03-01T00:00:00Z"}]
"""

private const val PLAYLISTS = """
    [{"id":"pl1","title":"Gelius Neon","subtitle":"Синтвейв від Gelius для нічного міста","cover_url":"",
      "tracks":[
        {"id":"t1","title":"Neon Grid","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/1.wav","duration_seconds":111},
        {"id":"t2","title":"Night Drive","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/2.wav","duration_seconds":115},
        {"id":"t3","title":"Orbit","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/3.wav","duration_seconds":114}]},
     {"id":"pl2","title":"Focus Mode","subtitle":"Для роботи й навчання","cover_url":"",
      "tracks":[{"id":"t4","title":"Deep Work","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/4.wav","duration_seconds":180}]},
     {"id":"pl3","title":"Run City","subtitle":"Темп для пробіжки","cover_url":"",
      "tracks":[{"id":"t5","title":"Pulse","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/5.wav","duration_seconds":200}]}]
"""

private const val PROFILES = """
    [{"model_code":"GP-TWS026","profile_version":1,"codec_family":"jieli_rcsp",
      "min_app_version":"1.0.0","published_at":"2026-09-20T09:00:00Z",
      "document":{
        "capabilities":["battery","equalizer","find_device","game_mode","water_eject","dust_cleaning","gestures"],
        "parameters":{"gestures":{
          "keys":[],
          "actions":[{"id":1,"label":"Клік"},{"id":2,"label":"Подвійний клік"},
                     {"id":3,"label":"Потрійний клік"},{"id":4,"label":"Довге натискання"}],
          "functions":[{"id":0,"label":"Без дії"},{"id":1,"label":"Відтворення/Пауза"},
                       {"id":3,"label":"Попередній трек"},{"id":2,"label":"Наступний трек"},
                       {"id":4,"label":"Збільшити гучність"},{"id":5,"label":"Зменшити гучність"},
                       {"id":6,"label":"Голосовий помічник"},{"id":255,"label":"Перемикання ANC"},
                       {"id":9,"label":"Режим гри"}]}},
        "settings_schema":{
          "type":"object",
          "properties":{
            "noise_mode":{"type":"string","title":"Шумозаглушення",
              "description":"Вимкнено, активне шумозаглушення або прозорість.",
              "enum":["0","1","2"],
              "enumNames":["Вимкнено","Шумозаглушення","Прозорість"],
              "enumDescriptions":["Звук без обробки: навушники працюють у звичайному режимі.",
                "Активне шумозаглушення приглушує сторонні звуки навколо.",
                "Мікрофони пропускають звуки навколо, щоб ви чули оточення."],
              "default":"0"},
            "game_mode":{"type":"boolean","title":"Ігровий режим",
              "description":"Менша затримка звуку, більша витрата заряду.",
              "default":false}
          }
        }
      }},
     {"model_code":"GP-SW-A5","profile_version":1,"codec_family":"generic_tlv_v1",
      "min_app_version":"1.0.0","published_at":"2026-09-20T09:00:00Z",
      "document":{
        "transport":{"service_uuid":"fee7","write_char":"fec7","notify_char":"fec8"},
        "capabilities":["battery","steps","heart_rate"],
        "settings_schema":{
          "type":"object","required":["brightness"],
          "properties":{
            "brightness":{"type":"integer","title":"Яскравість",
              "minimum":0,"maximum":100,"default":60},
            "watchface":{"type":"string","title":"Циферблат",
              "enum":["1","2","3","4"],
              "enumNames":["Класичний","Спорт","Мінімал","Цифровий"],
              "default":"1"},
            "notifications":{"type":"boolean","title":"Сповіщення з телефона",
              "default":true}
          }
        }
      }}]
"""

private const val NEWS = """
    [{"id":"n1","title":"Нова колекція Gelius","summary":"Навушники, колонки та годинники сезону.",
      "image_url":"","link_url":"https://store.example","published_at":"2026-09-01T10:00:00Z"},
     {"id":"n2","title":"Знижки на аксесуари","summary":"Діють до кінця місяця.",
      "image_url":"","link_url":"","published_at":"2026-09-10T10:00:00Z"},
     {"id":"n3","title":"Gelius One тепер керує навушниками","summary":"Шумозаглушення в один дотик.",
      "image_url":"","link_url":"","published_at":"2026-09-18T10:00:00Z"}]
"""

private const val PROMO_CODES = """
    [{"id":"p1","code":"GELIUS10","title":"Знижка на аксесуари","description":"На весь асортимент акумуляторів.",
      "value_label":"-10%","valid_until":"2026-12-31T00:00:00Z"},
     {"id":"p2","code":"WELCOME","title":"Вітальний промокод","description":"",
      "value_label":"200 грн","valid_until":null}]
"""

private const val BONUSES = """{"balance":1250,"updated_at":"2026-09-19T10:00:00Z"}"""

/**
 * The defaults give a 200 JSON reply. problem overrides both the status and the content type.
 */
internal class Answer(
    val content: String,
    val status: HttpStatusCode = HttpStatusCode.OK,
    val contentType: String = "application/json",
)

/**
 * The status inside the problem body always equals the HTTP status it is sent with.
 */
private fun problem(code: String, status: HttpStatusCode) = Answer(
    content = """{"type":"about:blank","title":"Demo","status":${status.value},"code":"$code","detail":"Demo build."}""",
    status = status,
    contentType = "application/problem+json",
)
