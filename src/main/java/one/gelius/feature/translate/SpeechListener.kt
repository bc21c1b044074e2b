package one.gelius.feature.translate

/** Розпізнавання мовлення. */
interface SpeechListener {
    /** Слухати у [language], проміжні й фінальні результати — у [sink]. */
    fun start(language: String, sink: SpeechSink)

    /**
     * Ends the session begun by start for the given sink.
     */
    fun stop()
}
