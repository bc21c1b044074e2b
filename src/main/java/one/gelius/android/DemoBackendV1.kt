// The older demo backend (its /v1/... API): DemoBackend.kt's first state machine, kept out of the
// build; DemoState.kt, Answer.kt and DemoProduct.kt are the copies that serve the current API.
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
 * Warranty months given to a registered device whose model is not found in CATALOGUE.
 */
private const val WARRANTY_MONTHS = 12L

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
 * Served unchanged for GET /v1/products/categories.
 */
private const val CATEGORIES = """
    [{"slug":"earbuds","name":"Навушники","icon":"earbuds"},
     {"slug":"speakers","name":"Колонки","icon":"speaker"},
     {"slug":"smart-watches","name":"Смарт-годинники","icon":"watch"},
     {"slug":"gimbals","name":"Стабілізатори","icon":"gimbal"}]
"""

/**
 * Returned by both GET and PATCH /v1/me, so a PATCH body never changes the user. It is also
 * embedded in SIGNED_IN.
 */
private const val USER = """
    {"id":"11111111-1111-1111-1111-111111111111","email":"demo@demo.example",
     "phone":"+380000000067","display_name":"Demo","locale":"uk",
     "phone_verified":true,"email_verified":true,"has_password":true}
"""

/**
 * Returned by login/complete whatever the request body holds.
 */
private const val SIGNED_IN = """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600,
     "installation_id":"22222222-2222-2222-2222-222222222222",
     "created":false,"next_steps":[],
     "user":$USER}
"""

/**
 * A verification code equal to this gets a 401 "invalid"; any other code, including a missing one,
 * passes.
 */
private const val REJECTED_CODE = "111111"
/**
 * Matched as a substring, so any email containing it is refused with 401.
 */
private const val REJECTED_EMAIL = "wrong@"

/**
 * The answer for all four register and login steps once the email and code pass.
 */
private const val CHALLENGE = """
    {"destination":"+38*******67","expires_at":"2099-01-01T00:00:00Z",
     "resend_after_seconds":30}
"""

/**
 * Refresh returns the same token pair every time.
 */
private const val TOKENS = """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600}
"""

/**
 * Keeps the demo backend's mutable state in memory: registered devices, the combined-setup flag
 * and the device counter. All of it is lost when the instance goes away.
 */
private class DemoState(private val storage: File) {
    /**
     * Devices in registration order, as served by GET /v1/devices and edited by the DELETE
     * branches.
     */
    private val devices = mutableListOf<JsonObject>()
    /**
     * The storage file is only checked for existence here. "needed" is true only if it existed
     * when this state was built.
     */
    private var combined = storage.exists()
    /**
     * Counter for issued device ids. It is never reset, so ids are not reused after a delete.
     */
    private var sequence = 0

    /**
     * Picks the answer by matching the method and exact path as a pair. The first matching branch
     * wins, and any unmatched pair gets 404 "not_found".
     */
    fun answer(request: HttpRequestData): Answer {
        val path = request.url.encodedPath
        // Captures the segment after /v1/devices/ up to the next slash. For example, DELETE
        // /v1/devices/device-2/firmware-helper yields id "device-2" and matches the
        // firmware-helper branch.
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
                // Reads the first "email" string straight from the raw body text rather than
                // parsing JSON. A missing field gives an empty string, which counts as blank.
                val email = Regex("\"email\"\\s*:\\s*\"([^\"]+)\"")
                    .find(body)?.groupValues?.get(1).orEmpty()
                if (email.isBlank() || email.contains(REJECTED_EMAIL)) {
                    // Uses the same 401 for all four auth steps, so the client sees the error at
                    // whichever step sent the email.
                    problem("unauthorized", HttpStatusCode.Unauthorized)
                } else {
                    // The code is taken from the body the same way as the email.
                    val code = Regex("\"code\"\\s*:\\s*\"([^\"]+)\"")
                        .find(body)?.groupValues?.get(1).orEmpty()
                    if (code == REJECTED_CODE) {
                        problem("invalid", HttpStatusCode.Unauthorized)
                    } else {
                        Answer(CHALLENGE)
                    }
                }
            }
            HttpMethod.Post to "/v1/auth/login/complete" -> Answer(SIGNED_IN)
            HttpMethod.Post to "/v1/auth/refresh" -> Answer(TOKENS)
            HttpMethod.Post to "/v1/auth/logout" -> Answer("{}")
            HttpMethod.Get to "/v1/products/categories" -> Answer(CATEGORIES)
            // The page defaults to 1 when absent or not an integer (for example "page=abc"), and
            // the category defaults to an empty string.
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
            // Joins the stored objects into a JSON array, giving {"items":[]} when none are
            // registered.
            HttpMethod.Get to "/v1/devices" -> Answer(
                """{"items":${devices.joinToString(",", "[", "]")}}""",
            )
            // The exact literal path is matched here, so the id captured from "combined-setup" is
            // never used.
            HttpMethod.Get to "/v1/devices/combined-setup" -> Answer(
                if (combined) """{"needed":true}""" else """{"needed":false}""",
            )
            HttpMethod.Post to "/v1/devices/register" -> {
                // Incremented before use, so the first device gets "device-1" and "DEMO-1".
                sequence += 1
                // A body without model_code leaves model null, which selects the default model
                // code and name below.
                val model = request.bodyText()
                    .let { Regex("\"model_code\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.get(1) }
                // A model not found in CATALOGUE falls back field by field to the fixed defaults
                // and WARRANTY_MONTHS.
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
                // Stored as parsed JSON so that GET can list it and the DELETE branches can match
                // its "id".
                devices.add(Json.parseToJsonElement(issued).jsonObject)
                // Registration answers 201 with the same device JSON that was stored.
                Answer(issued, HttpStatusCode.Created)
            }
            HttpMethod.Post to "/v1/devices/$id/combined-setup" -> {
                // The flag is global, not per device. Once cleared, GET combined-setup reports false
                // for the rest of this state.
                if (id != null) {
                    // Only a request whose path carries an id clears the flag.
                    combined = false
                }
                Answer("""{"needed":false}""")
            }
            HttpMethod.Delete to "/v1/devices/$id" -> {
                if (id != null) {
                    // Removes every device whose "id" equals the captured segment. An unknown id
                    // removes nothing and still gets {}.
                    devices.removeAll {
                        it["id"]?.jsonPrimitive?.content == id
                    }
                }
                Answer("{}")
            }
            HttpMethod.Delete to "/v1/devices/$id/firmware-helper" -> {
                if (id != null) {
                    // Rebuilds only the matching device, copying every key except the helper model
                    // and helper firmware. Other devices stay as they were.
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
 * Served unchanged for GET /v1/radio/stations.
 */
private const val STATIONS = """
    [{"id":"s1","name":"Neon City FM","stream_url":"https://demo.test/live1","logo_url":"","genre":"Synthwave","country":"UA"},
     {"id":"s2","name":"Gelius Radio","stream_url":"https://demo.test/live2","logo_url":"","genre":"Pop","country":"UA"},
     {"id":"s3","name":"Night Drive Radio","stream_url":"https://demo.test/live3","logo_url":"","genre":"Electronic","country":"UA"},
     {"id":"s4","name":"Focus Waves","stream_url":"https://demo.test/live4","logo_url":"","genre":"Chill","country":"UA"}]
"""

/**
 * Served unchanged for GET /v1/subscriptions.
 */
private const val SUBSCRIPTIONS = """
    [{"id":"s1","slug":"care","title":"Gelius Care","description":"Розширений супровід і гарантія.",
      "image_url":"","status":"active","ends_at":"2027-03-01T00:00:00Z"}]
"""

/**
 * Served for GET /v1/music/playlists. Track lengths are given in seconds.
 */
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

/**
 * Served for GET /v1/firmware-profiles. Each entry pairs a model code and codec family with a
 * settings schema whose enum values are strings, paired by position with enumNames.
 */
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

/**
 * Served unchanged for GET /v1/store/news.
 */
private const val NEWS = """
    [{"id":"n1","title":"Нова колекція Gelius","summary":"Навушники, колонки та годинники сезону.",
      "image_url":"","link_url":"https://store.example","published_at":"2026-09-01T10:00:00Z"},
     {"id":"n2","title":"Знижки на аксесуари","summary":"Діють до кінця місяця.",
      "image_url":"","link_url":"","published_at":"2026-09-10T10:00:00Z"},
     {"id":"n3","title":"Gelius One тепер керує навушниками","summary":"Шумозаглушення в один дотик.",
      "image_url":"","link_url":"","published_at":"2026-09-18T10:00:00Z"}]
"""

/**
 * Served for GET /v1/store/promo-codes. A null valid_until appears as-is.
 */
private const val PROMO_CODES = """
    [{"id":"p1","code":"GELIUS10","title":"Знижка на аксесуари","description":"На весь асортимент акумуляторів.",
      "value_label":"-10%","valid_until":"2026-12-31T00:00:00Z"},
     {"id":"p2","code":"WELCOME","title":"Вітальний промокод","description":"",
      "value_label":"200 грн","valid_until":null}]
"""

/**
 * Served unchanged for GET /v1/bonuses.
 */
private const val BONUSES = """{"balance":1250,"updated_at":"2026-09-19T10:00:00Z"}"""

/**
 * One reply: its body text, its status (200 unless given) and its content type (JSON unless
 * given).
 */
internal class Answer(
    val content: String,
    val status: HttpStatusCode = HttpStatusCode.OK,
    val contentType: String = "application/json",
)

