/*
 * Supplies every piece of text the device screens show, in English and Ukrainian, behind the
 * DeviceStrings interface, so a screen can switch language by swapping one object. Each
 * implementation is a stateless object whose members are fixed strings or pure formatting
 * functions of their arguments. Earbud-specific wording is delegated to a separate EarbudsStrings
 * set chosen per language. Both implementations' warrantyUntil share isoDate, which turns the date
 * at the start of an ISO timestamp into day.month.year. A small wrapper also exposes
 * StateFlow.collectAsState under another name.
 */
package one.gelius.feature.devices

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.StateFlow
import one.gelius.core.ble.BleError
import one.gelius.feature.devices.earbuds.EarbudsStrings
import one.gelius.feature.devices.earbuds.englishEarbudsStrings
import one.gelius.feature.devices.earbuds.ukrainianEarbudsStrings

/**
 * Number of dash-separated pieces isoDate requires: year, month and day.
 */
private const val DATE_PARTS = 3
/**
 * Length of a "YYYY-MM-DD" prefix; isoDate cuts its input here, so any time part after the date is
 * dropped before splitting.
 */
private const val ISO_DATE_LENGTH = 10

/** Every word the device area shows. */
interface DeviceStrings {
    val devicesTitle: String
    val empty: String
    val bluetoothPermission: String
    val allowBluetooth: String
    val bluetoothUnsupported: String
    val bluetoothOff: String
    val catalogueTitle: String
    val catalogueAll: String
    val catalogueSubtitle: String
    val comingSoon: String
    val catalogueEmpty: String
    val nothingFound: String
    val categoryEmpty: String
    val retry: String
    val cancel: String
    val allAlreadyAdded: String
    fun battery(percent: Int): String
    fun firmware(version: String): String
    val searching: String
    val scanAgain: String
    val diagnosticsCopy: String
    val diagnosticsCopied: String
    /**
     * Maps each DeviceMessage to one sentence; both implementations below match every enum value
     * with no else branch.
     */
    fun message(message: DeviceMessage): String

    val linkConnecting: String
    /**
     * Both implementations return a bare "connected" wording when firmware is null or blank, and
     * append the version otherwise.
     */
    fun linkConnected(firmware: String?): String
    fun linkFailure(reason: LinkFailure): String
    val linkRetry: String
    val diagnosticsHint: String
    /**
     * Nested string set for the earbud screens; each language object plugs in the matching English
     * or Ukrainian set.
     */
    val earbuds: EarbudsStrings
    val addDevice: String
    val addThisDevice: String
    val unrecognisedDevice: String
    val appControlled: String
    val addDeviceTitle: String
    val addDeviceHint: String

    val warrantyTitle: String
    val warrantyStatusLabel: String
    /**
     * In both implementations the result is empty unless endsAt starts with a date isoDate accepts
     * and the state is ACTIVE or EXPIRED, so a caller can skip an empty line.
     */
    fun warrantyUntil(state: WarrantyState, endsAt: String?): String
    fun warrantyDaysLeft(days: Int?): String
    val warrantyActivate: String
    val warrantyEmpty: String
    val warrantyLoadFailed: String
    fun warrantyStateName(state: WarrantyState): String
    val warrantyTermHint: String
    val remove: String
    val betaLabel: String
    val settingsTitle: String
    val updateToChange: String
    val save: String
    val saved: String
    val discard: String
    val noSettings: String
    val showDiagnostics: String
    val hideDiagnostics: String
}

/**
 * English wording. Every member is a constant or a pure function, so the single object can be
 * shared by any number of screens.
 */
internal val defaultDeviceStrings: DeviceStrings = object : DeviceStrings {
    override val devicesTitle = "My devices"
    override val settingsTitle = "Settings"
    override val empty = "No devices yet. Add your first gadget."
    override val addDevice = "Add device"
    override val remove = "Remove"
    override val betaLabel = "Beta"
    override val retry = "Try again"
    override val save = "Save"
    override val discard = "Discard changes"
    override val saved = "Saved"
    override val noSettings = "This device has no settings in this version of the app."
    override val updateToChange = "Update the app to change these settings:"
    override val earbuds = englishEarbudsStrings

    override val addDeviceTitle = "Add a device"
    override val addDeviceHint = "Take the gadget out of its case, or hold its button until it starts flashing."
    override val searching = "Searching…"
    override val nothingFound = "Nothing found. Check the gadget is in pairing mode and nearby."
    override val scanAgain = "Search again"
    override val allAlreadyAdded = "Every gadget found nearby is already on your account."
    override val cancel = "Cancel"
    override val addThisDevice = "Add"
    override val unrecognisedDevice = "Not recognised yet"
    override val bluetoothOff = "Bluetooth is off. Turn it on to find your gadget."
    override val bluetoothPermission = "The app needs permission to find nearby devices."
    override val bluetoothUnsupported = "This phone cannot use Bluetooth Low Energy."
    override val allowBluetooth = "Allow"

    override val catalogueTitle = "Catalogue"
    override val catalogueSubtitle = "Everything from Northwind. Products marked for the app can be controlled here."
    override val catalogueEmpty = "The catalogue is empty for now."
    override val catalogueAll = "All"
    override val categoryEmpty = "Nothing in this category yet."
    override val appControlled = "Controlled in the app"
    override val comingSoon = "Coming soon"

    override val warrantyTitle = "Activate warranty"
    override val warrantyActivate = "Activate warranty"
    override val warrantyEmpty = "Add a gadget to activate its warranty."
    override val warrantyLoadFailed = "Could not load. Please try again later."
    override val warrantyStatusLabel = "Warranty status"
    override val warrantyTermHint = "12 months from the day you activate it"

    override val linkConnecting = "Connecting to the earbuds…"
    override val linkRetry = "Connect again"
    override val showDiagnostics = "Show diagnostics"
    override val diagnosticsCopy = "Copy"
    override val diagnosticsCopied = "Copied"
    override val hideDiagnostics = "Hide diagnostics"
    override val diagnosticsHint =
        "What was sent to and received from the earbuds. Send a screenshot of this if something does not work."

    // Exhaustive, so a new state cannot ship with only an English wording.
    override fun warrantyStateName(state: WarrantyState): String = when (state) {
        WarrantyState.NOT_ACTIVATED -> "Not activated"
        WarrantyState.ACTIVE -> "Active"
        WarrantyState.EXPIRED -> "Ended"
        // UNKNOWN gives an empty string, so a caller that prints the state name shows nothing for
        // it.
        WarrantyState.UNKNOWN -> ""
    }
    // Trace: endsAt "2026-03-12T09:00:00" with ACTIVE gives "until 12.03.2026", and with EXPIRED
    // gives "ended 12.03.2026". A null endsAt skips let, orEmpty turns the null into "", and the
    // early return fires.
    override fun warrantyUntil(state: WarrantyState, endsAt: String?): String {
        val date = endsAt?.let { isoDate(it) }.orEmpty()
        // Checked before the state, so an unparsable or missing date never yields "until "
        // followed by nothing, whatever the state.
        if (date.isEmpty()) return ""
        return when (state) {
            WarrantyState.ACTIVE -> "until $date"
            WarrantyState.EXPIRED -> "ended $date"
            // These two states get no date wording even when endsAt parses.
            WarrantyState.NOT_ACTIVATED, WarrantyState.UNKNOWN -> ""
        }
    }
    // Null, zero and negative counts all give an empty string; 5 gives "5 days left".
    override fun warrantyDaysLeft(days: Int?): String =
        if (days != null && days > 0) "$days days left" else ""
    // A blank value such as "  " is treated like null, so the firmware suffix never appears with
    // nothing after it.
    override fun linkConnected(firmware: String?) =
        if (firmware.isNullOrBlank()) "Connected" else "Connected · firmware $firmware"

    // Exhaustive, so a new failure cannot ship with only an English wording.
    override fun linkFailure(reason: LinkFailure) = when (reason) {
        is LinkFailure.Refused -> when (reason.error) {
            // Inside Refused, only these two BleError values get their own sentence; the else
            // branch below covers every other error, so a new BleError needs no branch here.
            BleError.BluetoothOff -> "Bluetooth is off."
            BleError.PermissionDenied -> "The app has no permission to use Bluetooth."
            else -> "Could not connect to the earbuds. Check they are switched on and nearby."
        }

        is LinkFailure.ServiceMissing ->
            "The earbuds connected but do not offer the control service this app uses. " +
                "Open the diagnostics and send them to the developers."

        is LinkFailure.NeedsVendorSdk ->
            "The earbuds connected and use the ${reason.protocol} protocol, which the app cannot drive yet. " +
                "Their controls will work once the chip maker's SDK is added."

        // NoReply and Dropped are matched as single values, while the branches above use is.
        // Refused and NeedsVendorSdk read error and protocol from the smart-cast reason.
        LinkFailure.NoReply ->
            "The earbuds connected but do not answer commands. " +
                "Open the diagnostics and send them to the developers."

        LinkFailure.Dropped -> "The connection to the earbuds was lost."
    }
    // The percent is printed as given, with no clamping: 80 gives "Battery 80%".
    override fun battery(percent: Int) = "Battery $percent%"
    override fun firmware(version: String) = "Firmware $version"

    // Exhaustive: a new message cannot ship without an English wording.
    override fun message(message: DeviceMessage) = when (message) {
        DeviceMessage.ALREADY_REGISTERED ->
            "That device is registered to another account. If you bought it second hand, " +
                "ask the previous owner to remove it."
        DeviceMessage.MODEL_NOT_SUPPORTED ->
            "This model is not supported yet. Try updating the app."
        DeviceMessage.NOT_FOUND -> "This device is no longer on your account."
        DeviceMessage.SETTINGS_REJECTED ->
            "This device cannot accept those settings."
        // Tells the user that local edits are kept and a second save applies them, so the screen
        // showing this message is expected to keep unsaved values.
        DeviceMessage.SETTINGS_CHANGED_ELSEWHERE ->
            "These settings changed on another phone. Your changes are still here — save again to apply them."
        DeviceMessage.DEVICE_UNREACHABLE ->
            "The earbuds did not respond. Check that they are switched on, in range and connected."
        DeviceMessage.TOO_MANY_ATTEMPTS -> "Too many attempts. Please wait a little."
        DeviceMessage.SESSION_ENDED -> "Your session ended. Please sign in again."
        // Unlike NO_CONNECTION below, this wording says the change already took effect on the
        // earbuds and only the account copy waits.
        DeviceMessage.SYNC_LATER ->
            "No internet. Settings still work on the earbuds and will be saved to your account later."
        DeviceMessage.NO_CONNECTION -> "No connection. Check your network."
        DeviceMessage.UNEXPECTED -> "Something went wrong. Please try again."
    }
}

/**
 * Ukrainian wording, member for member the same as the English set. Its when expressions also have
 * no else branch, so each one compiles only while it has a branch for every state, failure or
 * message.
 */
internal val ukrainianDeviceStrings: DeviceStrings = object : DeviceStrings {
    override val devicesTitle = "Мої пристрої"
    override val settingsTitle = "Налаштування"
    override val empty = "Пристроїв ще немає. Додайте свій перший гаджет."
    override val addDevice = "Додати пристрій"
    override val remove = "Видалити пристрій"
    override val betaLabel = "Бета"
    override val retry = "Спробувати ще раз"
    override val save = "Зберегти"
    override val discard = "Скасувати зміни"
    override val saved = "Збережено"
    override val noSettings = "Для цього пристрою в цій версії застосунку немає налаштувань."
    override val updateToChange = "Оновіть застосунок, щоб змінити:"
    override val earbuds = ukrainianEarbudsStrings

    override val addDeviceTitle = "Додати пристрій"
    override val addDeviceHint =
        "Дістаньте гаджет із кейса або затисніть кнопку, поки він не почне блимати."
    override val searching = "Шукаємо поруч…"
    override val nothingFound =
        "Нічого не знайдено. Перевірте, що гаджет у режимі сполучення й поруч."
    override val scanAgain = "Шукати ще раз"
    override val allAlreadyAdded = "Усі знайдені поруч пристрої вже додані до вашого акаунта."
    override val cancel = "Скасувати"
    override val addThisDevice = "Додати"
    override val unrecognisedDevice = "Ще не розпізнано"
    override val bluetoothOff = "Bluetooth вимкнено. Увімкніть його, щоб знайти гаджет."
    override val bluetoothPermission = "Застосунку потрібен дозвіл шукати пристрої поруч."
    override val bluetoothUnsupported = "Цей телефон не підтримує Bluetooth Low Energy."
    override val allowBluetooth = "Дозволити"

    override val catalogueTitle = "Каталог"
    override val catalogueSubtitle = "Усе від Northwind. Продукти з позначкою можна керувати прямо в застосунку."
    override val catalogueEmpty = "Каталог поки порожній."
    override val catalogueAll = "Усі"
    override val categoryEmpty = "У цій категорії поки немає продуктів."
    override val appControlled = "Керується в застосунку"
    override val comingSoon = "Скоро"

    override val warrantyTitle = "Активація гарантії"
    override val warrantyActivate = "Активувати гарантію"
    override val warrantyEmpty = "Додайте пристрій, щоб активувати його гарантію."
    override val warrantyLoadFailed = "Не вдалося завантажити. Спробуйте пізніше."
    override val warrantyStatusLabel = "Статус гарантії"
    override val warrantyTermHint = "Діє 12 місяців з дня активації"

    override val linkConnecting = "Підключаємось до навушників…"
    override val linkRetry = "Підключити знову"
    override val showDiagnostics = "Показати діагностику"
    override val diagnosticsCopy = "Скопіювати"
    override val diagnosticsCopied = "Скопійовано"
    override val hideDiagnostics = "Сховати діагностику"
    override val diagnosticsHint =
        "Що надсилалось навушникам і що вони відповіли. " +
            "Якщо щось не працює — надішліть скріншот цього екрана."

    // As in English, UNKNOWN gives an empty string.
    override fun warrantyStateName(state: WarrantyState): String = when (state) {
        WarrantyState.NOT_ACTIVATED -> "Не активована"
        WarrantyState.ACTIVE -> "Активна"
        WarrantyState.EXPIRED -> "Закінчилась"
        WarrantyState.UNKNOWN -> ""
    }
    // Same guard and isoDate conversion as the English version; only the prefixes differ, for
    // example "до 12.03.2026" for ACTIVE.
    override fun warrantyUntil(state: WarrantyState, endsAt: String?): String {
        val date = endsAt?.let { isoDate(it) }.orEmpty()
        if (date.isEmpty()) return ""
        return when (state) {
            WarrantyState.ACTIVE -> "до $date"
            WarrantyState.EXPIRED -> "закінчилась $date"
            WarrantyState.NOT_ACTIVATED, WarrantyState.UNKNOWN -> ""
        }
    }
    // Null, zero and negative give an empty string; 5 gives "Залишилось 5 дн.". The abbreviated
    // unit stays the same for every count.
    override fun warrantyDaysLeft(days: Int?): String =
        if (days != null && days > 0) "Залишилось $days дн." else ""
    // A blank firmware value is treated like null here too.
    override fun linkConnected(firmware: String?) =
        if (firmware.isNullOrBlank()) "Підключено" else "Підключено · прошивка $firmware"

    override fun linkFailure(reason: LinkFailure) = when (reason) {
        is LinkFailure.Refused -> when (reason.error) {
            // As in English, only BluetoothOff and PermissionDenied have their own text; every
            // other error shares the generic one.
            BleError.BluetoothOff -> "Bluetooth вимкнено."
            BleError.PermissionDenied -> "Застосунок не має дозволу на Bluetooth."
            else ->
                "Не вдалося підключитися до навушників. Перевірте, що вони ввімкнені й поруч."
        }

        is LinkFailure.ServiceMissing ->
            "Навушники підключилися, але не мають сервісу керування, який використовує застосунок. " +
                "Відкрийте діагностику й надішліть її розробникам."

        is LinkFailure.NeedsVendorSdk ->
            "Навушники підключилися й використовують протокол ${reason.protocol}, " +
                "яким застосунок поки не вміє керувати. Керування з'явиться після підключення SDK виробника чіпа."

        // Like the English set, NoReply and Dropped are matched as values, not with is.
        LinkFailure.NoReply ->
            "Навушники підключилися, але не відповідають на команди. " +
                "Відкрийте діагностику й надішліть її розробникам."

        LinkFailure.Dropped -> "З'єднання з навушниками втрачено."
    }
    // The percent is inserted unchanged: 80 gives "Заряд 80%".
    override fun battery(percent: Int) = "Заряд $percent%"
    override fun firmware(version: String) = "Прошивка $version"

    // Exhaustive: a new message cannot ship without a Ukrainian wording.
    override fun message(message: DeviceMessage) = when (message) {
        DeviceMessage.ALREADY_REGISTERED ->
            "Цей пристрій уже зареєстровано на інший акаунт. Якщо ви купили його з рук, " +
                "попросіть попереднього власника видалити його."
        DeviceMessage.MODEL_NOT_SUPPORTED ->
            "Ця модель поки не підтримується. Спробуйте оновити застосунок."
        DeviceMessage.NOT_FOUND -> "Цього пристрою більше немає на вашому акаунті."
        DeviceMessage.SETTINGS_REJECTED ->
            "Пристрій не може прийняти ці налаштування."
        // Like the English wording, this says local changes are kept and must be applied again.
        DeviceMessage.SETTINGS_CHANGED_ELSEWHERE ->
            "Ці налаштування змінили на іншому телефоні. Ваші зміни збережено тут, торкніться ще раз, щоб застосувати."
        DeviceMessage.DEVICE_UNREACHABLE ->
            "Навушники не відповіли. Перевірте, що вони ввімкнені, поруч і підключені."
        DeviceMessage.TOO_MANY_ATTEMPTS ->
            "Забагато спроб. Зачекайте трохи."
        DeviceMessage.SESSION_ENDED -> "Сесія завершилась. Увійдіть ще раз."
        // The offline case that still applied on the earbuds; NO_CONNECTION below is the general
        // network message.
        DeviceMessage.SYNC_LATER ->
            "Немає інтернету. Налаштування діють на навушниках, а в акаунті збережуться пізніше."
        DeviceMessage.NO_CONNECTION -> "Немає зв'язку. Перевірте мережу."
        DeviceMessage.UNEXPECTED -> "Щось пішло не так. Спробуйте ще раз."
    }
}

/** Collects a [StateFlow] as Compose state. */
@Composable
internal fun <T> StateFlow<T>.collectAsStateCompat(): State<T> = collectAsState()

/** `2026-03-12T09:00:00` → `12.03.2026`; anything that does not start with such a date gives an empty string. */
internal fun isoDate(iso: String): String {
    // take returns the whole string when it is shorter than ten characters. Trace:
    // "2026-03-12T09:00:00" becomes "2026-03-12" and then ["2026", "03", "12"].
    val parts = iso.take(ISO_DATE_LENGTH).split("-")
    // Each of the three parts must be non-empty and all digits. "2026-03-12" gives "12.03.2026".
    // "2026-03" has two parts and gives "". "2026-3-1T09" is cut to "2026-3-1T0", whose last part
    // "1T0" fails the digit test and gives "". An empty input splits to one empty part and also
    // gives "".
    return if (parts.size == DATE_PARTS && parts.all { it.isNotEmpty() && it.all(Char::isDigit) }) {
        "${parts[2]}.${parts[1]}.${parts[0]}"
    } else {
        ""
    }
}
