/*
 * Bundles every user-visible text of the voice translator screen and its widget into one immutable
 * value, with error and notice texts looked up by TranslatorMessage key through message(). Two
 * complete bundles are defined, Ukrainian and English; each fills every field and maps the same
 * seven TranslatorMessage keys, so the two answer the same lookups. Long texts are joined with +
 * once, when the top-level values are first initialised.
 */
package one.gelius.feature.translate

/** Тексты интерфейса переводчика. */
data class TranslatorStrings(
    val widgetTitle: String,
    /** короткая надпись виджета. */
    val widgetCaption: String,
    val title: String,
    val subtitle: String,
    val back: String,
    val swap: String,
    val speakLabel: String,
    val speakHint: String,
    val start: String,
    val stop: String,
    /** текст на время подготовки распознавания. */
    val preparing: String,
    val listening: String,
    val empty: String,
    val clear: String,
    val speakAgain: String,
    val untranslated: String,
    val chooseLanguage: String,
    val messages: Map<TranslatorMessage, String>
) {
    /**
     * Uses Map.getValue, which throws NoSuchElementException for a key absent from messages rather
     * than returning null or an empty string. A TranslatorMessage key with no entry in a bundle
     * therefore fails at lookup time, so any new key needs a text in both bundles. For example,
     * message(TranslatorMessage.MIC_DENIED) on the English bundle returns the microphone-access
     * sentence.
     */
    fun message(message: TranslatorMessage): String = messages.getValue(message)
}

/**
 * Ukrainian texts. Each concatenated fragment ends with its own trailing space, because + adds
 * none. For example, "Переклад " + "працює на телефоні." gives exactly one space between the
 * words. The messages map is built with mapOf, where a repeated key would silently keep only the
 * last value, so each of the seven keys appears once here.
 */
val ukrainianTranslatorStrings = TranslatorStrings(
    widgetTitle = "Перекладач",
    widgetCaption = "Розмова двома мовами в реальному часі",
    title = "Перекладач",
    subtitle = "Говоріть — переклад з’являється одразу й озвучується. Переклад " +
        "працює на телефоні.",
    back = "Назад",
    swap = "Поміняти мови місцями",
    speakLabel = "Озвучувати переклад",
    speakHint = "Мікрофон вимикається, поки звучить переклад, і вмикається знову.",
    start = "Почати розмову",
    stop = "Зупинити",
    preparing = "Готуємо мови…",
    listening = "Слухаю…",
    empty = "Натисніть мікрофон і говоріть. Кожне речення з’явиться тут разом " +
        "із перекладом.",
    clear = "Очистити",
    speakAgain = "Озвучити ще раз",
    untranslated = "Не вдалося перекласти",
    chooseLanguage = "Оберіть мову",
    messages = mapOf(
        TranslatorMessage.MIC_DENIED to
            "Немає доступу до мікрофона. Дозвольте його в налаштуваннях телефону для Gelius One.",
        TranslatorMessage.SPEECH_UNAVAILABLE to
            "Телефон не розпізнає мову. Перевірте, що встановлено «Голосовий ввід Google», " +
            "і спробуйте ще.",
        TranslatorMessage.LANGUAGE_UNSUPPORTED to
            "Цю мову телефон не розпізнає. Оберіть іншу або завантажте її в налаштуваннях " +
            "голосового вводу.",
        TranslatorMessage.SPEECH_NEEDS_NETWORK to
            "Для розпізнавання цієї мови потрібен інтернет. Підключіться або завантажте мову " +
            "для офлайну.",
        TranslatorMessage.MODEL_FAILED to
            "Не вдалося завантажити мови для перекладу. Інтернет потрібен один раз — далі " +
            "переклад працює без нього.",
        TranslatorMessage.TRANSLATE_FAILED to
            "Почуте не вдалося перекласти. Спробуйте ще раз.",
        TranslatorMessage.VOICE_MISSING to
            "На телефоні немає голосу цією мовою, тож переклад лише текстом. Додайте " +
            "голос у налаштуваннях: Мова й введення → Синтез мовлення.",
    ),
)

/**
 * English texts, matching the Ukrainian bundle field for field and listing the same seven message
 * keys in the same order. Fragments follow the same trailing-space rule, as in "…read aloud. " +
 * "Translation runs…". Wording changes here do not affect the Ukrainian bundle, so a key added to
 * one map must be added to the other.
 */
val englishTranslatorStrings = TranslatorStrings(
    widgetTitle = "Translator",
    widgetCaption = "Two-language conversation in real time",
    title = "Translator",
    subtitle = "Speak and the translation appears at once and is read aloud. " +
        "Translation runs on the phone.",
    back = "Back",
    swap = "Swap languages",
    speakLabel = "Read the translation aloud",
    speakHint = "The microphone pauses while the translation plays, then comes back.",
    start = "Start conversation",
    stop = "Stop",
    preparing = "Getting the languages ready…",
    listening = "Listening…",
    empty = "Press the microphone and speak. Each sentence appears here with " +
        "its translation.",
    clear = "Clear",
    speakAgain = "Say it again",
    untranslated = "Could not translate",
    chooseLanguage = "Choose a language",
    messages = mapOf(
        TranslatorMessage.MIC_DENIED to
            "No access to the microphone. Allow it for Gelius One in the phone settings.",
        TranslatorMessage.SPEECH_UNAVAILABLE to
            "The phone is not recognising speech. Check that Google voice typing is " +
            "installed and try again.",
        TranslatorMessage.LANGUAGE_UNSUPPORTED to
            "The phone cannot recognise this language. Choose another or download it " +
            "in voice typing settings.",
        TranslatorMessage.SPEECH_NEEDS_NETWORK to
            "Recognising this language needs the internet. Connect, or download the " +
            "language for offline use.",
        TranslatorMessage.MODEL_FAILED to
            "The translation languages could not be downloaded. The internet is needed " +
            "once, then it works offline.",
        TranslatorMessage.TRANSLATE_FAILED to
            "What was heard could not be translated. Try again.",
        TranslatorMessage.VOICE_MISSING to
            "This phone has no voice for that language, so the translation is text only. " +
            "Add one in Settings: Language and input, Text-to-speech.",
    ),
)
