package one.gelius.feature.translate

/** What the translator tells the user; the text lives in [TranslatorStrings.messages]. */
enum class TranslatorMessage {
    /**
     * Each constant needs its own text in TranslatorStrings.messages.
     */
    MIC_DENIED,
    SPEECH_UNAVAILABLE,
    LANGUAGE_UNSUPPORTED,
    SPEECH_NEEDS_NETWORK,
    MODEL_FAILED,
    TRANSLATE_FAILED,
    VOICE_MISSING,
}
