package one.gelius.feature.translate

/** Приймач подій розпізнавання у поточній сесії. */
interface SpeechSink {
    /**
     * Partial text may be replaced by later results; final text is settled.
     */
    fun onPartial(text: String)
    fun onFinal(text: String)
    fun onEnded()
    fun onError(error: SpeechError)
}
