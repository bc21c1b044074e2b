package one.gelius.feature.translate

/** Состояние голосового переводчика. */
data class TranslatorState(
    val from: Language = languageOf("uk"),
    val to: Language = languageOf("en"),
    /** идёт ли распознавание. */
    val listening: Boolean = false,
    /** идёт подготовка к распознаванию. */
    val preparing: Boolean = false,
    /** распознанный, но ещё не завершённый фрагмент. */
    val partial: String = "",
    /** перевод незавершённого фрагмента. */
    val translated: String = "",
    val entries: List<TranslationEntry> = emptyList(),
    val speakAloud: Boolean = true,
    val message: TranslatorMessage? = null
)
