package one.gelius.feature.translate

/** Перекладена репліка: оригінал, переклад і пара мов. */
data class TranslationEntry(
    val original: String,
    val translated: String,
    val from: Language,
    val to: Language,
)
