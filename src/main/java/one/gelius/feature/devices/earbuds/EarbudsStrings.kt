/*
 * Defines every user-facing text of the earbuds panel as one interface and supplies English and
 * Ukrainian implementations as singleton objects, plus helpers for ages, signed gains, short
 * frequency labels and Ukrainian plural forms. Plain texts are properties. Texts that carry a
 * number or a choice are functions, so each language can place the number and pick its own word
 * forms. ageOf turns two epoch-millisecond instants into an Age, which lastSeenAge then renders,
 * and eqPresetName maps the preset ids used by EqPresets to labels. Both objects must implement
 * every member, so a member added to the interface has to be added to each of them.
 */
package one.gelius.feature.devices.earbuds

/**
 * The earbuds panel's user-facing strings.
 *
 * Each caller resolves the strings and passes the finished values in.
 */
interface EarbudsStrings {
    /**
     * Both implementations below set each property once, from a literal, when the object is
     * created, so reading one never formats or computes anything.
     */
    val reconnect: String
    val notConnected: String
    val connecting: String
    val connected: String
    val batteryLeft: String
    val batteryRight: String
    val batteryCase: String
    val batteryOverall: String
    /**
     * Stands in for the percentage of a single part whose level is null; both languages use a dash
     * here.
     */
    val batteryUnknown: String
    val batteryWaiting: String
    val toolsTitle: String
    val interfaceInBetaNotice: String
    val noiseTitle: String
    val modeSwitching: String
    val modeSwitchFailed: String
    val equalizerTitle: String
    val equalizerWaiting: String
    val equalizerCustomize: String
    val equalizerHint: String
    val equalizerCustom: String
    val equalizerReset: String
    val back: String
    val findTitle: String
    val findSubtitle: String
    val findStart: String
    val findStop: String
    val findStarting: String
    val findRinging: String
    val findHint: String
    val moreOptions: String
    val lastSeenTitle: String
    val lastSeenRefresh: String
    val lastSeenRefreshing: String
    val lastSeenExplain: String
    val lastSeenNone: String
    val openInMaps: String
    val mapDescription: String
    val cancel: String
    val cleaningTitle: String
    val cleaningSubtitle: String
    val cleaningDust: String
    val cleaningDustHint: String
    val cleaningWater: String
    val cleaningWaterHint: String
    val cleaningWarning: String
    val cleaningStart: String
    val cleaningRunning: String
    val cleaningStopAction: String
    val gesturesTitle: String
    val gesturesSubtitle: String
    val gestureLeftEar: String
    val gestureRightEar: String
    val gesturesReadOnly: String
    val gesturesWaiting: String
    val gesturesChoose: String
    val gesturesConfirm: String
    val gesturesCancel: String
    val diagnostics: String
    val close: String
    val removeDevice: String
    val removeTitle: String
    val removeBody: String
    val removeConfirm: String

    // Parameterised strings, formatted by the caller.

    /** A percentage, e.g. "85%". */
    fun percent(value: Int): String

    /** A location accuracy, e.g. "±20 m". */
    fun accuracy(meters: Int): String

    /** A battery level read aloud, e.g. "Left earbud 85 percent". */
    fun batteryDescription(part: String, percent: Int?, charging: Boolean): String

    /** A cached battery reading, with how long ago it was taken. */
    fun batteryLastKnown(ago: String): String

    /** Seconds remaining of an automatic find stop, e.g. "Stops automatically in 90 s". */
    fun findAutoStop(seconds: Int): String

    /** Seconds left in a cleaning cycle. */
    fun cleaningSecondsLeft(seconds: Int): String

    /** A signed gain for an equaliser band, e.g. "+3 dB". */
    fun gain(db: Int): String

    /** Human label for a built-in equalizer preset id. */
    fun eqPresetName(id: String): String

    /** How long ago the buds were last seen. */
    fun lastSeenAge(age: Age): String

    /** The sentence for a panel message. */
    fun message(message: EarbudsMessage): String

    /** Label for touch gesture [number]. */
    fun gestureTouch(number: Int): String

    /** Label for function gesture [number]. */
    fun gestureFunction(number: Int): String

    /** Label for earbud [number]. */
    fun gestureEarbud(number: Int): String

    /** Raw gesture data, for diagnostics. */
    fun gesturesRawData(data: String): String
}

/**
 * The English texts. The when-expressions over EarbudsMessage and Age have no else branch, so a
 * new enum value or Age case fails to compile until it is handled here and in the Ukrainian
 * object.
 */
val englishEarbudsStrings: EarbudsStrings = object : EarbudsStrings {
  override val connected: String = "Connected"
  override val connecting: String = "Connecting…"
  override val notConnected: String = "Not connected"
  override val reconnect: String = "Connect again"
  override val diagnostics: String = "Diagnostics"
  override val close: String = "Close"
  override val removeDevice: String = "Remove device"
  override val removeTitle: String = "Remove this device?"
  override val removeBody: String =
    "It will be taken off your account. You can add it again at any time."
  override val removeConfirm: String = "Remove"
  override val cancel: String = "Cancel"
  override val moreOptions: String = "More options"
  override val back: String = "Back"
  override val batteryLeft: String = "Left"
  override val batteryRight: String = "Right"
  override val batteryCase: String = "Case"
  // A dash rather than "0%", so an unknown level is never mistaken for an empty battery.
  override val batteryUnknown: String = "—"
  override val batteryOverall: String = "Battery"
  override val batteryWaiting: String = "Reading the battery…"
  // Only wraps the text it is given; the caller decides how ago is written.
  override fun batteryLastKnown(ago: String): String = "Last reading: $ago"
  override fun percent(value: Int): String = "$value%"
  // Branch order matters: a null percent wins even when charging is true, so ("Left", null, true)
  // gives "Left: unknown", and charging is only mentioned next to a number.
  override fun batteryDescription(part: String, percent: Int?, charging: Boolean): String =
    when {
      percent == null -> "$part: unknown"
      charging -> "$part: $percent%, charging"
      else -> "$part: $percent%"
    }
  override val noiseTitle: String = "Noise control"
  override val modeSwitching: String = "Switching…"
  override val modeSwitchFailed: String = "The earbuds did not accept it"
  override val equalizerTitle: String = "Equalizer"
  override val equalizerCustomize: String = "Customise"
  override val equalizerCustom: String = "Custom"
  override val equalizerReset: String = "Reset"
  override val equalizerHint: String =
    "Drag a band up or down. Changes reach the earbuds when you let go."
  override val equalizerWaiting: String = "Waiting for the earbuds to report their equalizer…"

  // Covers the six ids in EqPresets.DEFAULT, including the flat "studio" curve; any other id is
  // returned unchanged, so it still gets a label.
  override fun eqPresetName(id: String): String =
    when (id) {
      "balanced" -> "Balanced"
      "studio" -> "Studio"
      "treble" -> "Treble"
      "podcast" -> "Podcast"
      "bass" -> "Bass boost"
      "vocal" -> "Vocal boost"
      else -> id
    }
  // Positive gains get an explicit plus: 3 gives "+3 dB", 0 gives "0 dB" and -2 gives "-2 dB".
  override fun gain(db: Int): String = "${signed(db)} dB"
  override val toolsTitle: String = "Tools"
  override val interfaceInBetaNotice: String = "This part of the app is in beta and may still change."
  override val findTitle: String = "Find my earbuds"
  override val findSubtitle: String = "Play a sound, see where they were last connected"
  override val gesturesTitle: String = "Touch controls"
  override val gesturesSubtitle: String = "What a touch on each earbud does"
  // Puts the caller's raw text after a fixed explanation, whose bracket names the order the data
  // is listed in: earbud, touch, function.
  override fun gesturesRawData(data: String): String =
    "Not every name is known yet. What the earbuds report (earbud/touch/function): $data"
  override fun gestureEarbud(number: Int): String = "Earbud $number"
  override fun gestureTouch(number: Int): String = "Touch $number"
  override fun gestureFunction(number: Int): String = "Function $number"
  override val gesturesWaiting: String =
    "Waiting for the earbuds to report their touch controls…"
  // Two literals are joined with + at initialisation; the trailing space in the first one keeps
  // the sentences apart. The same holds for findHint.
  override val gesturesReadOnly: String =
    "The names and the choices for these earbuds are still being added. " +
      "For now this shows what is set on them."
  override val gesturesChoose: String = "Choose what it does"
  override val gesturesConfirm: String = "Confirm"
  override val gesturesCancel: String = "Cancel"
  override val gestureLeftEar: String = "Left"
  override val gestureRightEar: String = "Right"
  override val findStart: String = "Play sound"
  override val findStop: String = "Stop"
  override val findStarting: String = "Starting…"
  override val findRinging: String = "The earbuds are playing a sound"
  override val findHint: String =
    "The earbuds must be switched on, out of the case and connected to this phone. " +
      "Keep them away from your ears: the sound is loud."
  // The number goes in exactly as given, with no conversion to minutes, so 90 reads "Stops by
  // itself in 90 s".
  override fun findAutoStop(seconds: Int): String = "Stops by itself in $seconds s"
  override val lastSeenTitle: String = "Last connected here"
  override val lastSeenNone: String =
    "No place saved yet. It is saved when the earbuds are connected."
  override val lastSeenExplain: String =
    "Earbuds have no GPS. This is where your phone was when it last had them connected."
  override val lastSeenRefresh: String = "Update place"
  override val lastSeenRefreshing: String = "Getting location…"
  // English uses unit abbreviations, so one form serves every count: Minutes(1) and Minutes(5)
  // both end in "min ago".
  override fun lastSeenAge(age: Age): String = when (age) {
    Age.JustNow -> "just now"
    is Age.Minutes -> "${age.count} min ago"
    is Age.Hours -> "${age.count} h ago"
    is Age.Days -> "${age.count} d ago"
  }
  override fun accuracy(meters: Int): String = "accurate to about $meters m"
  override val openInMaps: String = "Open in maps"
  override val mapDescription: String = "Map of the place where the earbuds were last connected"
  override val cleaningTitle: String = "Cleaning"
  override val cleaningSubtitle: String = "Remove water and dust with sound"
  override val cleaningWater: String = "Remove water"
  override val cleaningWaterHint: String =
    "A low steady tone shakes water out of the speaker grille."
  override val cleaningDust: String = "Remove dust"
  override val cleaningDustHint: String =
    "A slow sweep of tones loosens dust from the grille."
  override val cleaningStart: String = "Start"
  override val cleaningStopAction: String = "Stop"
  override val cleaningWarning: String =
    "Take the earbuds out of your ears first. The sound is loud and can hurt."
  override val cleaningRunning: String = "Playing through the earbuds"
  override fun cleaningSecondsLeft(seconds: Int): String = "$seconds s left"
  // Every EarbudsMessage value has its own sentence. Only EQUALIZER_FAILED and GESTURES_FAILED
  // also say that the value was put back.
  override fun message(message: EarbudsMessage): String = when (message) {
    EarbudsMessage.EQUALIZER_FAILED -> "The earbuds did not accept the equalizer. It was put back."
    EarbudsMessage.GAME_MODE_FAILED -> "The earbuds did not accept game mode."
    EarbudsMessage.FIND_FAILED ->
      "Could not make the earbuds play a sound. Check that they are connected and out of the case."
    EarbudsMessage.LOCATION_UNAVAILABLE ->
      "Could not get the phone's location. Check that location is on and allowed."
    EarbudsMessage.AUDIO_UNAVAILABLE -> "Could not play the sound on this phone."
    EarbudsMessage.GESTURES_FAILED ->
      "The earbuds did not accept the change. It was put back."
  }
}

/**
 * Mirrors the English object member for member. Only the hour and day ages need grammatical
 * number, and ukPlural supplies it.
 */
val ukrainianEarbudsStrings: EarbudsStrings = object : EarbudsStrings {
  override val connected: String = "Підключено"
  override val connecting: String = "Підключення…"
  override val notConnected: String = "Немає зв'язку"
  override val reconnect: String = "Підключити знову"
  override val diagnostics: String = "Діагностика"
  override val close: String = "Закрити"
  override val removeDevice: String = "Видалити пристрій"
  override val removeTitle: String = "Видалити цей пристрій?"
  override val removeBody: String =
    "Його буде прибрано з вашого акаунта. Ви зможете додати його знову будь-коли."
  override val removeConfirm: String = "Видалити"
  override val cancel: String = "Скасувати"
  override val moreOptions: String = "Додатково"
  override val back: String = "Назад"
  override val batteryLeft: String = "Лівий"
  override val batteryRight: String = "Правий"
  override val batteryCase: String = "Кейс"
  override val batteryUnknown: String = "—"
  override val batteryOverall: String = "Заряд"
  override val batteryWaiting: String = "Зчитуємо заряд…"
  override fun batteryLastKnown(ago: String): String = "Останні дані: $ago"
  override fun percent(value: Int): String = "$value%"
  override fun batteryDescription(part: String, percent: Int?, charging: Boolean): String =
    when {
      percent == null -> "$part: невідомо"
      charging -> "$part: $percent%, заряджається"
      else -> "$part: $percent%"
    }
  override val noiseTitle: String = "Керування шумом"
  override val modeSwitching: String = "Перемикаю…"
  override val modeSwitchFailed: String = "Навушники не прийняли зміну"
  override val equalizerTitle: String = "Еквалайзер"
  override val equalizerCustomize: String = "Налаштувати"
  override val equalizerCustom: String = "Власний"
  override val equalizerReset: String = "Скинути"
  override val equalizerHint: String =
    "Потягніть смугу вгору або вниз. Зміни потрапляють у навушники, коли відпустите."
  override val equalizerWaiting: String = "Чекаємо, поки навушники передадуть свій еквалайзер…"

  // Same ids and the same fallback to the raw id as the English table, so both languages label the
  // same presets.
  override fun eqPresetName(id: String): String =
    when (id) {
      "balanced" -> "Збалансований"
      "studio" -> "Студія"
      "treble" -> "Високі"
      "podcast" -> "Подкаст"
      "bass" -> "Більше баса"
      "vocal" -> "Вокал"
      else -> id
    }
  // Same sign rule as the English gain, followed by the Ukrainian unit.
  override fun gain(db: Int): String = "${signed(db)} дБ"
  override val toolsTitle: String = "Інструменти"
  override val interfaceInBetaNotice: String = "Ця частина застосунку в бета-версії й ще може змінитися."
  override val findTitle: String = "Знайти навушники"
  override val findSubtitle: String = "Відтворити звук, побачити де були підключені востаннє"
  override val gesturesTitle: String = "Жести"
  override val gesturesSubtitle: String = "Що робить дотик до кожного навушника"
  override fun gesturesRawData(data: String): String =
    "Не всі назви ще відомі. Що надсилають навушники (вухо/жест/функція): $data"
  override fun gestureEarbud(number: Int): String = "Навушник $number"
  override fun gestureTouch(number: Int): String = "Жест $number"
  override fun gestureFunction(number: Int): String = "Функція $number"
  override val gesturesWaiting: String = "Чекаємо, поки навушники передадуть налаштування жестів…"
  // As in English, the trailing space in the first literal keeps the two joined parts apart.
  override val gesturesReadOnly: String =
    "Назви й вибір для цих навушників ще додаються. Поки що тут видно, " +
      "що встановлено в самих навушниках."
  override val gesturesChoose: String = "Оберіть, що він робить"
  override val gesturesConfirm: String = "Підтвердити"
  override val gesturesCancel: String = "Скасувати"
  override val gestureLeftEar: String = "Лівий"
  override val gestureRightEar: String = "Правий"
  override val findStart: String = "Відтворити звук"
  override val findStop: String = "Зупинити"
  override val findStarting: String = "Запускаємо…"
  override val findRinging: String = "Навушники відтворюють звук"
  override val findHint: String =
    "Навушники мають бути ввімкнені, поза кейсом і підключені до цього телефона. " +
      "Тримайте їх подалі від вух: звук гучний."
  override fun findAutoStop(seconds: Int): String = "Зупиниться сам через $seconds с"
  override val lastSeenTitle: String = "Востаннє підключені тут"
  override val lastSeenNone: String =
    "Місце ще не збережено. Воно зберігається, коли навушники підключені."
  override val lastSeenExplain: String =
    "У навушників немає GPS. Це місце, де був телефон, коли навушники були підключені востаннє."
  override val lastSeenRefresh: String = "Оновити місце"
  override val lastSeenRefreshing: String = "Визначаємо місце…"
  // Minutes use an abbreviation that needs no plural, while hours and days pass their count
  // through ukPlural: Hours(1), Hours(3) and Hours(5) take the first, second and third word form.
  override fun lastSeenAge(age: Age): String = when (age) {
    Age.JustNow -> "щойно"
    is Age.Minutes -> "${age.count} хв тому"
    is Age.Hours -> "${age.count} ${ukPlural(age.count, "годину", "години", "годин")} тому"
    is Age.Days -> "${age.count} ${ukPlural(age.count, "день", "дні", "днів")} тому"
  }
  override fun accuracy(meters: Int): String = "точність приблизно $meters м"
  override val openInMaps: String = "Відкрити на карті"
  override val mapDescription: String = "Карта місця, де навушники були підключені востаннє"
  override val cleaningTitle: String = "Очищення"
  override val cleaningSubtitle: String = "Видалення води та пилу звуком"
  override val cleaningWater: String = "Видалити воду"
  override val cleaningWaterHint: String =
    "Низький рівний тон вибиває воду з сіточки динаміка."
  override val cleaningDust: String = "Видалити пил"
  override val cleaningDustHint: String =
    "Повільне сканування частот розхитує пил у сіточці."
  override val cleaningStart: String = "Почати"
  override val cleaningStopAction: String = "Зупинити"
  override val cleaningWarning: String =
    "Спершу дістаньте навушники з вух. Звук гучний і може завдати болю."
  override val cleaningRunning: String = "Звук іде через навушники"
  override fun cleaningSecondsLeft(seconds: Int): String = "Залишилось $seconds с"
  // Like the English table, this when has no else branch and must list every EarbudsMessage.
  override fun message(message: EarbudsMessage): String = when (message) {
    EarbudsMessage.EQUALIZER_FAILED -> "Навушники не прийняли еквалайзер. Значення повернено."
    EarbudsMessage.GAME_MODE_FAILED -> "Навушники не прийняли ігровий режим."
    EarbudsMessage.FIND_FAILED ->
      "Не вдалося увімкнути звук у навушниках. Перевірте, що вони підключені й поза кейсом."
    EarbudsMessage.LOCATION_UNAVAILABLE ->
      "Не вдалося визначити місце телефона. Перевірте, що геолокація ввімкнена й дозволена."
    EarbudsMessage.AUDIO_UNAVAILABLE -> "Не вдалося відтворити звук на цьому телефоні."
    EarbudsMessage.GESTURES_FAILED ->
      "Навушники не прийняли зміну. Значення повернено."
  }
}

// What time has passed between two instants, in the coarsest unit that explains
// it.
fun ageOf(nowMillis: Long, thenMillis: Long): Age {
  // Integer division truncates to whole minutes, and a then later than now is clamped to zero
  // instead of giving a negative age: both 59_999 ms and -5_000 ms become 0 minutes.
  val minutes = ((nowMillis - thenMillis) / 60_000L).coerceAtLeast(0)
  return when {
    // Anything under a full minute, including an instant that lies in the future, reads as just
    // now.
    minutes < 1 -> Age.JustNow
    // Example: a difference of 90_000 ms is 1 minute, which gives Minutes(1).
    minutes < 60 -> Age.Minutes(minutes.toInt())
    // Each unit is truncated, not rounded: 119 minutes gives Hours(1), and 1_500 minutes gives
    // Days(1), because 1_500 / 1_440 is 1.
    minutes < 24 * 60 -> Age.Hours((minutes / 60).toInt())
    else -> Age.Days((minutes / (24 * 60)).toInt())
  }
}

/**
 * Zero gets no sign, and a negative value already carries its minus from toString, so only
 * positive values need the prefix.
 */
private fun signed(value: Int): String = if (value > 0) "+$value" else value.toString()

// 250 stays "250" and 16000 becomes "16k".
private fun shortFrequency(hz: Int): String =
  if (hz >= 1000) "${hz / 1000}k" else hz.toString()

/**
 * Through shortFrequency, 16_000 gives "16k", 1_000 gives "1k" and 500 stays "500". The division
 * drops any remainder, so 1_500 would also read "1k"; none of the EqReference bands at or above
 * 1_000 has a remainder.
 */
fun frequencyLabel(hz: Int): String = shortFrequency(hz)

// Ukrainian has three plural forms and counts them by the last two digits.
private fun ukPlural(count: Int, one: String, few: String, many: String): String {
  // The last two digits are checked first, because 11 to 14 take the many form even though they
  // end in 1 to 4: 12 and 111 give many, while 21 gives one and 22 gives few.
  val n = count % 100
  // For a negative count both remainders are zero or negative, so no branch before the last one
  // matches and many is returned.
  val n1 = count % 10
  return when {
    n in 11..14 -> many
    n1 == 1 -> one
    // Counts ending in 0 or in 5 to 9 fall through to many, for example 0, 25 and 100.
    n1 in 2..4 -> few
    else -> many
  }
}
