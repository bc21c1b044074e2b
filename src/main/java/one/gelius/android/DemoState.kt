/*
 * Serves a fixed set of backend endpoints in memory. The answer method matches the request path
 * and returns either canned JSON or JSON built from state, wrapped in Answer. The mutable state is
 * the bound devices, their settings and revisions, warranty activation times, the account and the
 * next id counter. Every handler that changes this state calls persist, which rewrites the whole
 * snapshot file, and the init block reads the file back through restore. Device records are kept
 * as JSON text and found by substring, while the warranty code parses them back into objects;
 * /support/ requests go to a DemoSupport instance.
 */
package one.gelius.android

import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import java.io.File
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Состояние демо-бэкенда: привязанные устройства, их настройки, ревизии
 * и гарантии. Каждая мутация сохраняется в [file] через [persist], а при
 * создании состояние читается обратно в [restore], так что оно переживает
 * перезапуск процесса. Нет файла — чистый старт.
 */
internal class DemoState(private val file: File) {
    /**
     * Shared parser for both the snapshot file and request bodies.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Each entry is one bound device's JSON text, in binding order. list joins them into an array,
     * and lookups match quoted substrings such as "id":"device-3" inside them.
     */
    private val devices = mutableListOf<String>()
    /**
     * Maps device id to setting key to the setting's raw JSON text. A string value keeps its
     * quotes (e.g. "\"1\"") and a boolean does not ("true"), because settingsFor splices these
     * texts into the response unquoted.
     */
    private val settings = mutableMapOf<String, MutableMap<String, String>>()
    /**
     * Settings revision per device: 0 at bind, plus one for each accepted PUT.
     */
    private val revisions = mutableMapOf<String, Int>()
    /**
     * Counter for device-N ids. It is persisted and never decremented, so an id freed by release
     * is not handed out again, even after a restart.
     */
    private var nextId = 1
    /**
     * Maps device id to the UTC activation time as ISO text; a missing entry means the warranty is
     * not activated.
     */
    private val warranties = mutableMapOf<String, String>()
    /**
     * Handler for /support/ paths; its state is not part of the snapshot that persist writes.
     */
    private val support = DemoSupport()
    // The one account: the demo user until someone registers. The number sent to /me/phone/start
    // waits here until its code is confirmed.
    private var account = json.parseToJsonElement(
        """
    {"id":"11111111-1111-1111-1111-111111111111","email":"demo@mail.example",
     "phone":"+380990000067","display_name":"Demo","locale":"uk",
     "phone_verified":true,"email_verified":true,"has_password":true}
""",
    ).jsonObject
    /**
     * Number from the last /me/phone/start body, or null if that body had none or did not parse.
     * It is not persisted, so a restart between start and verify loses it.
     */
    private var pendingPhone: String? = null

    /**
     * Declared after every field so restore overwrites their initial values; if placed above them,
     * the field initializers would run afterwards and wipe what was restored.
     */
    init {
        restore()
    }

    /**
     * Rewrites the whole file from current state on every call rather than appending. A failed
     * write is swallowed by runCatching, leaving memory ahead of disk until the next successful
     * persist.
     */
    private fun persist() {
        val snapshot = buildJsonObject {
            put("next_id", nextId)
            put("devices", JsonArray(devices.map { JsonPrimitive(it) }))
            put("settings", buildJsonObject { settings.forEach { (id, values) ->
                put(id, buildJsonObject { values.forEach { (k, v) -> put(k, v) } })
            } })
            put("revisions", buildJsonObject { revisions.forEach { (id, r) -> put(id, r) } })
            put("warranties", buildJsonObject { warranties.forEach { (id, at) -> put(id, at) } })
            // The account is stored as its full JSON object, so restore can take it back
            // unchanged.
            put("account", account)
        }
        runCatching { file.writeText(snapshot.toString()) }
    }

    /**
     * Missing keys keep the field defaults, with next_id falling back to 1. Any parse or type
     * error is caught by runCatching, and sections read before the error stay applied because each
     * one is assigned as it is read.
     */
    private fun restore() {
        runCatching {
            // A non-local return from the inlined lambda ends restore, leaving every field at its
            // default.
            if (!file.exists()) return
            val root = json.parseToJsonElement(file.readText()).jsonObject
            nextId = root["next_id"]?.jsonPrimitive?.int ?: 1
            // Entries are appended to the still-empty list; content unwraps each stored JSON
            // string back into device JSON text.
            devices += (root["devices"]?.jsonArray ?: emptyList()).map { it.jsonPrimitive.content }
            // Values are read with content, which undoes persist's put so each setting gets back
            // exactly the raw JSON text it had, quotes included.
            root["settings"]?.jsonObject?.forEach { (id, values) ->
                settings[id] = values.jsonObject.mapValues { it.value.jsonPrimitive.content }.toMutableMap()
            }
            root["revisions"]?.jsonObject?.forEach { (id, r) ->
                revisions[id] = r.jsonPrimitive.int
            }
            root["warranties"]?.jsonObject?.forEach { (id, at) ->
                warranties[id] = at.jsonPrimitive.content
            }
            // Replaces the built-in demo account only when the file contains one.
            root["account"]?.let { account = it.jsonObject }
        }
    }

    /**
     * Routes by path suffix or substring in declaration order, and the first match wins. Order
     * therefore matters: settings, warranty and catalogue paths must come before the
     * contains("/devices/") catch-all, which would otherwise treat their segments as a device id.
     * Unknown paths fall through to a 404 not_found problem.
     */
    fun answer(request: HttpRequestData): Answer {
        val path = request.url.encodedPath
        // Checks such as contains("111111") test this raw text, so the value triggers them from
        // any field of the body.
        val body = request.bodyText()
        return when {
            path.endsWith("/accounts/phone/start") ->
                Answer(
                    """
    {"destination":"+38*******67","expires_at":"2099-01-01T00:00:00Z",
     "resend_after_seconds":30}
""",
                )

            /**
             * Код подтверждения телефона: "111111" возвращает ошибку
             * invalid_code, любой другой принимается.
             */
            path.endsWith("/accounts/phone/verify") -> {
                if (body.contains("111111")) {
                    problem("invalid_code", HttpStatusCode.BadRequest)
                } else {
                    // Returns tokens for the account as it stands; nothing is changed or
                    // persisted.
                    signedIn(created = false)
                }
            }

            // Both paths share the wrong@ check, so it applies to registration as well as to
            // login.
            path.endsWith("/accounts/login") || path.endsWith("/accounts/register") -> {
                // Тело с "wrong@" отклоняется с 401 invalid_credentials,
                // всё остальное входит.
                if (body.contains("wrong@")) {
                    problem("invalid_credentials", HttpStatusCode.Unauthorized)
                } else if (path.endsWith("/accounts/register")) {
                    // Registration replaces the single account instead of adding a new one.
                    register(body)
                } else {
                    signedIn(created = false)
                }
            }

            // Refresh answers with the same fixed token pair whatever the body holds.
            path.endsWith("/accounts/token/refresh") -> Answer(
                """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600}
""",
            )

            // Logout clears nothing: the account stays as it was.
            path.endsWith("/accounts/logout") -> Answer("", HttpStatusCode.NoContent)

            // Returns the live account object, so changes made by register or the verify handlers
            // show up here.
            path.endsWith("/accounts/me") -> Answer(account.toString())

            /**
             * Подтверждение телефона уже вошедшего пользователя: старт
             * возвращает статус отправки кода, проверка — профиль.
             */
            path.endsWith("/me/phone/start") -> {
                // Stores the phone from the body for the later verify; a malformed body leaves
                // pendingPhone null rather than failing. The reply carries the same masked
                // destination whichever number was sent.
                pendingPhone = string(runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull(), "phone")
                Answer(
                    """
    {"destination":"+38*******67","expires_at":"2099-01-01T00:00:00Z",
     "resend_after_seconds":30}
""",
                )
            }

            // On success, phone is set from pendingPhone and marked verified. If no start call
            // came first, JsonPrimitive(null) stores JSON null as the phone.
            path.endsWith("/me/phone/verify") ->
                if (body.contains("111111")) problem("invalid_code", HttpStatusCode.BadRequest)
                else updateAccount("phone" to JsonPrimitive(pendingPhone), "phone_verified" to JsonPrimitive(true))

            /**
             * Скидання пароля й підтвердження пошти: код надсилається на пошту;
             * "111111" повертає invalid_code, будь-який інший приймається.
             */
            path.endsWith("/accounts/password/forgot") || path.endsWith("/me/email/start") -> Answer(
                """
    {"destination":"d***@mail.example","expires_at":"2099-01-01T00:00:00Z",
     "resend_after_seconds":30}
""",
            )

            // Reset changes no stored state; any code that is not rejected just gets 204.
            path.endsWith("/accounts/password/reset") ->
                if (body.contains("111111")) problem("invalid_code", HttpStatusCode.BadRequest)
                else Answer("", HttpStatusCode.NoContent)

            path.endsWith("/me/email/verify") ->
                if (body.contains("111111")) {
                    problem("invalid_code", HttpStatusCode.BadRequest)
                } else {
                    // Only the email_verified flag changes; the email itself stays the same.
                    updateAccount("email_verified" to JsonPrimitive(true))
                }

            // Static protocol profiles; nothing here depends on the bound devices.
            path.endsWith("/protocols/profiles") -> Answer(
                """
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
""",
            )

            // Catches /devices/{id}/settings before the generic /devices/ branches; settingsFor
            // takes the id from the path.
            path.endsWith("/settings") -> settingsFor(path, request, body)

            // News, playlists, stations and the loyalty lists below are fixed text, returned the
            // same on every call.
            path.endsWith("/content/news") -> Answer(
                """
    [{"id":"n1","title":"Нова колекція Gelius","summary":"Навушники, колонки та годинники сезону.",
      "image_url":"","link_url":"https://shop.example","published_at":"2026-09-01T10:00:00Z"},
     {"id":"n2","title":"Знижки на аксесуари","summary":"Діють до кінця місяця.",
      "image_url":"","link_url":"","published_at":"2026-09-10T10:00:00Z"},
     {"id":"n3","title":"Gelius One тепер керує навушниками","summary":"Шумозаглушення в один дотик.",
      "image_url":"","link_url":"","published_at":"2026-09-18T10:00:00Z"}]
""",
            )

            path.endsWith("/media/playlists") -> Answer(
                """
    [{"id":"pl1","title":"Gelius Neon","subtitle":"Синтвейв від Gelius для нічного міста","cover_url":"",
      "tracks":[
        {"id":"t1","title":"Neon Grid","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/1.wav","duration_seconds":111},
        {"id":"t2","title":"Night Drive","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/2.wav","duration_seconds":115},
        {"id":"t3","title":"Orbit","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/3.wav","duration_seconds":114}]},
     {"id":"pl2","title":"Focus Mode","subtitle":"Для роботи й навчання","cover_url":"",
      "tracks":[{"id":"t4","title":"Deep Work","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/4.wav","duration_seconds":180}]},
     {"id":"pl3","title":"Run City","subtitle":"Темп для пробіжки","cover_url":"",
      "tracks":[{"id":"t5","title":"Pulse","artist":"Gelius Sound Lab","cover_url":"","audio_url":"https://demo.test/5.wav","duration_seconds":200}]}]
""",
            )

            path.endsWith("/media/stations") -> Answer(
                """
    [{"id":"s1","name":"Neon City FM","stream_url":"https://demo.test/live1","logo_url":"","genre":"Synthwave","country":"UA"},
     {"id":"s2","name":"Gelius Radio","stream_url":"https://demo.test/live2","logo_url":"","genre":"Pop","country":"UA"},
     {"id":"s3","name":"Night Drive Radio","stream_url":"https://demo.test/live3","logo_url":"","genre":"Electronic","country":"UA"},
     {"id":"s4","name":"Focus Waves","stream_url":"https://demo.test/live4","logo_url":"","genre":"Chill","country":"UA"}]
""",
            )

            // Фіксована демо-відповідь асистента з лічильником 49.
            path.endsWith("/assistant/chat") -> Answer(
                """{"reply":"Це демо-відповідь Gelius AI. На справжньому сервері тут відповість модель.","remaining_today":49}""",
            )

            path.endsWith("/loyalty/bonuses") -> Answer(
                """{"balance":1250,"updated_at":"2026-09-19T10:00:00Z"}""",
            )

            path.endsWith("/loyalty/promo-codes") -> Answer(
                """
    [{"id":"p1","code":"GELIUS10","title":"Знижка на аксесуари","description":"На весь асортимент акумуляторів.",
      "value_label":"-10%","valid_until":"2026-12-31T00:00:00Z"},
     {"id":"p2","code":"WELCOME","title":"Вітальний промокод","description":"",
      "value_label":"200 грн","valid_until":null}]
""",
            )

            path.endsWith("/loyalty/subscriptions") -> Answer(
                """
    [{"id":"s1","slug":"care","title":"Gelius Care","description":"Розширений супровід і гарантія.",
      "image_url":"","status":"active","ends_at":"2027-03-01T00:00:00Z"}]
""",
            )

            // Усі шляхи /support/ обробляє [DemoSupport].
            path.contains("/support/") -> support.answer(path, request.method, body)

            /**
             * Гарантія: активна, коли її вже активовано через POST, інакше
             * «не активовано». Повторна активація повертає 200 без перезапису.
             */
            path.endsWith("/devices/warranty") -> Answer(warrantyList())

            // Handles POST on /devices/{id}/warranty; other methods on that path fall through to
            // the device-snapshot branch below.
            path.endsWith("/warranty") && request.method == HttpMethod.Post ->
                activateWarranty(deviceIdIn(path))

            // Must precede the contains("/devices/") catch-all, which would otherwise claim this
            // path.
            path.endsWith("/devices/catalogue/categories") -> Answer(
                """
    [{"slug":"earbuds","name":"Навушники","icon":"earbuds"},
     {"slug":"speakers","name":"Колонки","icon":"speaker"},
     {"slug":"smart-watches","name":"Смарт-годинники","icon":"watch"},
     {"slug":"gimbals","name":"Стабілізатори","icon":"gimbal"}]
""",
            )

            path.endsWith("/devices/catalogue") -> {
                // A missing or non-numeric page becomes 1, and a missing category becomes the
                // empty string; both are passed to cataloguePage as they are.
                val page = request.url.parameters["page"]?.toIntOrNull() ?: 1
                val category = request.url.parameters["category"].orEmpty()
                Answer(cataloguePage(page, category))
            }

            // Exact /devices suffix: POST binds a new device, and any other method lists them.
            path.endsWith("/devices") -> if (request.method == HttpMethod.Post) bind(body) else list()

            // /devices/{id}: DELETE відв'язує пристрій, інші методи повертають
            // його знімок.
            path.contains("/devices/") ->
                if (request.method == HttpMethod.Delete) release(deviceIdIn(path))
                else deviceOrNotFound(deviceIdIn(path))

            // Нерозпізнаний шлях — 404.
            else -> problem("not_found", HttpStatusCode.NotFound)
        }
    }

    // Акаунт

    private fun signedIn(created: Boolean): Answer = Answer(
        """
    {"access_token":"demo-access","refresh_token":"demo-refresh","expires_in":3600,
     "installation_id":"22222222-2222-2222-2222-222222222222",
     "created":$created,"next_steps":[],
     "user":$account}
""",
    )

    /** The account becomes the e-mail and name sent, with no phone and nothing verified yet. */
    private fun register(body: String): Answer {
        // A malformed body yields null, so every string field below reads as null.
        val request = runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
        // Keeps only the old id. The phone and other old fields are dropped, an absent email is
        // stored as JSON null, and an absent display_name becomes empty.
        account = buildJsonObject {
            put("id", account["id"]!!)
            put("email", string(request, "email"))
            put("display_name", string(request, "display_name").orEmpty())
            put("locale", "uk")
            put("phone_verified", false)
            put("email_verified", false)
            put("has_password", true)
        }
        persist()
        // created=true is the only difference from the login reply.
        return signedIn(created = true)
    }

    private fun updateAccount(vararg changes: Pair<String, JsonElement>): Answer {
        // Adding the pairs to the map overrides existing keys and appends new ones, so
        // phone_verified:false becomes true without touching any other field.
        account = JsonObject(account + changes)
        persist()
        return Answer(account.toString())
    }

    /**
     * Works because each entry is already JSON text; an empty list gives [].
     */
    private fun list(): Answer =
        Answer(devices.joinToString(",", "[", "]"))

    private fun bind(body: String): Answer {
        val request = runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
        // Missing or blank fields fall back to fixed defaults, so two bodies without a serial both
        // map to UNKNOWN and the second one gets 409.
        val serial = string(request, "serial_number") ?: "UNKNOWN"
        val model = string(request, "model_code") ?: "GP-TWS026"
        val typedName = string(request, "name") ?: ""

        // Повторна прив'язка того самого серійника = 409.
        if (devices.any { it.contains("\"serial_number\":\"$serial\"") }) {
            return problem("serial_already_bound", HttpStatusCode.Conflict)
        }

        // The counter advances only after the duplicate check, so a rejected bind uses up no id.
        // With nextId at 3, this yields device-3 and leaves 4.
        val id = "device-${nextId++}"
        // A model missing from CATALOGUE gets firmware 1.0.0, battery 100, an empty category, 12
        // warranty months and no default settings.
        val meta = CATALOGUE[model]
        // Без введеної назви показуємо назву моделі з каталогу або її код.
        val display = typedName.ifBlank { meta?.displayName ?: model }
        val firmware = meta?.firmware ?: "1.0.0"
        val battery = meta?.battery ?: 100
        val category = meta?.slug ?: ""

        val stored = deviceJson(id, serial, model, typedName, display, firmware, battery, category, meta?.warrantyMonths ?: 12)
        devices += stored
        // toMutableMap makes a new map, so later PUTs never alter the catalogue's defaults.
        settings[id] = (meta?.defaults ?: emptyMap()).toMutableMap()
        revisions[id] = 0
        persist()

        // Replies 201 with the same text that was stored.
        return Answer(stored, HttpStatusCode.Created)
    }

    private fun release(id: String): Answer {
        // The quoted pattern needs the closing quote, so releasing device-1 does not remove
        // device-12.
        val removed = devices.removeAll { it.contains("\"id\":\"$id\"") }
        settings.remove(id)
        revisions.remove(id)
        warranties.remove(id)
        // Related state is dropped and the file rewritten even when no device matched; only then
        // is the 404 chosen.
        persist()
        if (!removed) return notFound()
        return Answer("", HttpStatusCode.NoContent)
    }

    private fun deviceOrNotFound(id: String): Answer {
        // Uses the same quoted-substring match as release and returns the stored text verbatim.
        val device = devices.firstOrNull { it.contains("\"id\":\"$id\"") }
            ?: return notFound()
        return Answer(device)
    }

    /**
     * Налаштування пристрою у формі бекенду: конверт із values, revision
     * і profile_version. PUT замінює значення й збільшує ревізію.
     */
    private fun settingsFor(path: String, request: HttpRequestData, body: String): Answer {
        // For /v1/devices/device-2/settings this is device-2. A device with no settings entry
        // counts as not found, and that check happens before the body is read.
        val id = deviceIdIn(path)
        val stored = settings[id] ?: return notFound()

        // Only PUT changes anything; any other method returns the current envelope.
        if (request.method == HttpMethod.Put) {
            // Без об'єкта `values` у тілі — 400; порожній `values` приймається.
            val values = runCatching { json.parseToJsonElement(body).jsonObject["values"]?.jsonObject }
                .getOrNull() ?: return problem("invalid_settings", HttpStatusCode.BadRequest)
            // Replaces rather than merges: keys left out of the new values disappear. Each value
            // keeps its JSON text, so {"game_mode":true,"noise_mode":"1"} stores true, and "1"
            // with its quotes.
            stored.clear()
            values.forEach { (key, value) -> stored[key] = value.toString() }
            // Every accepted PUT counts, even one with empty values or unchanged data; revision 0
            // becomes 1.
            revisions[id] = (revisions[id] ?: 0) + 1
            persist()
        }

        // Pastes each key and its raw value text, giving e.g. "noise_mode":"1","game_mode":true,
        // which is valid because values saved by PUT are JSON text.
        val rendered = stored.entries.joinToString(",") { """"${it.key}":${it.value}""" }
        // profile_version is always 1, whatever the device's model.
        return Answer(
            """{"values":{$rendered},"revision":${revisions[id] ?: 0},"profile_version":1}""",
        )
    }

    // Гарантія

    /**
     * Гарантійні картки всіх прив'язаних пристроїв.
     */
    private fun warrantyList(): String {
        // Each device's text is parsed again to read its id for the warranties lookup. sortedBy on
        // a boolean puts false first, and the sort is stable, so binding order is kept within each
        // group.
        val entries = devices
            .map { json.parseToJsonElement(it).jsonObject }
            .map { device -> warrantyEntry(device, warranties[device["id"]?.jsonPrimitive?.content]) }
        // Неактивовані йдуть першими, активні — у кінці.
        return entries.sortedBy { "\"status\":\"active\"" in it }.joinToString(",", "[", "]")
    }

    /**
     * ends_at is activation plus 12 calendar months, and plusMonths clamps to the month's last
     * day, so 2028-02-29T09:00Z ends on 2029-02-28T09:00Z. A null activatedAt gives not_activated
     * with null dates.
     */
    private fun warrantyEntry(device: JsonObject, activatedAt: String?): String {
        val id = device["id"]?.jsonPrimitive?.content.orEmpty()
        val name = device["display_name"]?.jsonPrimitive?.content.orEmpty()
        val model = device["model_code"]?.jsonPrimitive?.content.orEmpty()
        val status = if (activatedAt == null) "not_activated" else "active"
        val activated = activatedAt?.let { "\"$it\"" } ?: "null"
        val ends = activatedAt?.let { "\"${OffsetDateTime.parse(it).plusMonths(12)}\"" } ?: "null"
        return """{"device_id":"$id","display_name":"$name","model_code":"$model","image_url":"",
            "status":"$status","activated_at":$activated,"ends_at":$ends,"months":12}"""
    }

    /**
     * Parses the stored devices and compares ids exactly, so a partial id cannot match here.
     */
    private fun activateWarranty(id: String): Answer {
        val device = devices.map { json.parseToJsonElement(it).jsonObject }
            .firstOrNull { it["id"]?.jsonPrimitive?.content == id }
            ?: return notFound()
        val existing = warranties[id]
        // Only a first activation records the current UTC time, cut to whole seconds, and persists
        // it; a repeat reuses the stored time and writes nothing.
        val activatedAt = existing ?: OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString().also {
            warranties[id] = it
            persist()
        }
        // Перша активація — 201, повтор — 200 з тією самою датою.
        val status = if (existing == null) HttpStatusCode.Created else HttpStatusCode.OK
        return Answer(warrantyEntry(device, activatedAt), status)
    }

    /**
     * Takes the segment right after /devices/, so both /devices/device-2 and
     * /devices/device-2/warranty give device-2.
     */
    private fun deviceIdIn(path: String): String =
        path.substringAfter("/devices/").substringBefore("/")

    /**
     * Every device lookup that fails shares this device_not_found 404.
     */
    private fun notFound(): Answer =
        problem("device_not_found", HttpStatusCode.NotFound)

    /**
     * Reads a field through its JSON text with the surrounding quotes trimmed, so a number 42
     * comes back as "42". A missing key, a JSON null or a blank string gives null.
     */
    private fun string(obj: JsonObject?, key: String): String? =
        obj?.get(key)?.toString()?.trim('"')?.takeIf { it.isNotBlank() && it != "null" }

}
