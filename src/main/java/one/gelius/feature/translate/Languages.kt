package one.gelius.feature.translate

/**
 * Order is kept as listed, with Ukrainian first; lookups match the exact code string, so a code
 * differing only in case or region does not match and falls back to the code as the name.
 */
val TranslatorLanguages = listOf(
    Language("uk", "Українська"),
    Language("en", "English"), Language("pl", "Polski"),
    Language("de", "Deutsch"), Language("fr", "Français"),
    Language("es", "Español"), Language("it", "Italiano"),
    Language("pt", "Português"), Language("cs", "Čeština"),
    Language("sk", "Slovenčina"), Language("bg", "Български"),
    Language("ro", "Română"), Language("hu", "Magyar"),
    Language("tr", "Türkçe"), Language("ru", "Русский"),
    Language("nl", "Nederlands"), Language("sv", "Svenska"),
    Language("fi", "Suomi"), Language("el", "Ελληνικά"),
    Language("ja", "日本語"), Language("ko", "한국어"),
    Language("zh", "中文"), Language("ar", "العربية"),
    Language("hi", "हिन्दी"),
)

/** Мова з відомого списку; невідомий код стає мовою з назвою, що дорівнює коду. */
fun languageOf(code: String): Language =
    TranslatorLanguages.firstOrNull { it.code == code } ?: Language(code, code)

/** A language by its code, with the name shown for it. */
data class Language(val code: String, val name: String)
