package one.gelius.feature.translate

/** Набір платформних залежностей фічі Перекладач. */
class TranslationPlatform(
    val listener: SpeechListener,
    val translator: TextTranslator,
    val speaker: Speaker,
    val requestMicrophone: suspend () -> Boolean,
)
