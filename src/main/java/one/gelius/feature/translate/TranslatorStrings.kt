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
     * Throws NoSuchElementException when the map lacks this message, so messages must hold a text
     * for every TranslatorMessage value that can reach the interface.
     */
    fun message(message: TranslatorMessage): String = messages.getValue(message)
}
