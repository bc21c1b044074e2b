package one.gelius.feature.translate

/** Озвучування перекладу. */
interface Speaker {
    /**
     * Suspends, so the check may take time before an answer is ready.
     */
    suspend fun isAvailable(language: String): Boolean

    /** Озвучує й викликає [onDone] після завершення. */
    fun speak(text: String, language: String, onDone: () -> Unit)

    fun stop()
}
