/*
 * Speaks text through the platform text-to-speech engine and calls each caller's onDone once its
 * utterance ends, fails or cannot be queued.
 */
package one.gelius.android.translate

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.CompletableDeferred
import one.gelius.feature.translate.Speaker
import java.util.Locale

/** Speaks translations with the platform's [TextToSpeech]. */
class AndroidSpeaker(context: Context) : Speaker {
    /**
     * Completes true only when engine setup reports SUCCESS. isAvailable suspends until then.
     */
    private val ready = CompletableDeferred<Boolean>()
    private val tts = TextToSpeech(context.applicationContext) { ready.complete(it == TextToSpeech.SUCCESS) }
    /**
     * Callbacks keyed by utterance id, guarded by the map's own lock.
     */
    private val pending = mutableMapOf<String, () -> Unit>()
    private var nextId = 0

    init {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = Unit
            override fun onDone(utteranceId: String?) = finished(utteranceId)
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) = finished(utteranceId)
        })
    }

    override suspend fun isAvailable(language: String): Boolean =
        ready.await() && tts.isLanguageAvailable(Locale.forLanguageTag(language)) >= TextToSpeech.LANG_AVAILABLE

    override fun speak(text: String, language: String, onDone: () -> Unit) {
        val id = "line-${nextId++}"
        synchronized(pending) { pending[id] = onDone }
        tts.language = Locale.forLanguageTag(language)
        // QUEUE_FLUSH drops whatever was still speaking. If queuing fails, the callback runs at
        // once.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) finished(id)
    }

    override fun stop() {
        tts.stop()
    }

    private fun finished(id: String?) {
        // Removing before invoking means an unknown or repeated id runs nothing, and each callback
        // runs at most once.
        synchronized(pending) { pending.remove(id) }?.invoke()
    }
}
