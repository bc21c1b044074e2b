/*
 * Wraps one platform speech recognizer at a time and forwards partial text, final text, end and
 * errors to a SpeechSink. start always tears down the previous recognizer first. Recognizer error
 * codes are mapped to SpeechError, with "no match" and "speech timeout" treated as a normal end
 * rather than an error.
 */
package one.gelius.android.translate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import one.gelius.feature.translate.SpeechError
import one.gelius.feature.translate.SpeechListener
import one.gelius.feature.translate.SpeechSink

/** Speech recognition over the platform's [SpeechRecognizer]; call it on the main thread. */
class AndroidSpeechListener(private val context: Context) : SpeechListener {
    /**
     * Null when idle or when recognition was unavailable at the last start.
     */
    private var recognizer: SpeechRecognizer? = null

    override fun start(language: String, sink: SpeechSink) {
        stop()
        // When unavailable, the sink gets UNAVAILABLE and no recognizer is created, so stop has
        // nothing to destroy.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            sink.onError(SpeechError.UNAVAILABLE)
            return
        }
        val recognizer = SpeechRecognizer.createSpeechRecognizer(context).also { recognizer = it }
        recognizer.setRecognitionListener(Listener(sink))
        // EXTRA_PARTIAL_RESULTS is what makes onPartialResults fire while the user is still
        // speaking.
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true),
        )
    }

    override fun stop() {
        // Destroying the recognizer ends any session in progress.
        recognizer?.destroy()
        recognizer = null
    }

    private class Listener(private val sink: SpeechSink) : RecognitionListener {
        override fun onPartialResults(partialResults: Bundle?) = sink.onPartial(firstOf(partialResults))

        override fun onResults(results: Bundle?) = sink.onFinal(firstOf(results))

        /**
         * Any code other than these two goes through speechErrorOf.
         */
        override fun onError(error: Int) = when (error) {
            // Nothing was said: the stretch simply ended.
            SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> sink.onEnded()
            else -> sink.onError(speechErrorOf(error))
        }

        override fun onReadyForSpeech(params: Bundle?) = Unit
        override fun onBeginningOfSpeech() = Unit
        override fun onRmsChanged(rmsdB: Float) = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit

        /**
         * Takes the top hypothesis, or an empty string when the bundle or its result list is
         * missing or empty.
         */
        private fun firstOf(bundle: Bundle?): String =
            bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
    }
}

/** The recognizer's error code as the translator's [SpeechError]. */
internal fun speechErrorOf(code: Int): SpeechError = when (code) {
    // For example, ERROR_SERVER_DISCONNECTED becomes NETWORK, and any code not listed becomes
    // UNKNOWN.
    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> SpeechError.NO_PERMISSION
    SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_SERVER,
    SpeechRecognizer.ERROR_SERVER_DISCONNECTED -> SpeechError.NETWORK
    SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE ->
        SpeechError.LANGUAGE_UNSUPPORTED
    SpeechRecognizer.ERROR_RECOGNIZER_BUSY, SpeechRecognizer.ERROR_TOO_MANY_REQUESTS -> SpeechError.BUSY
    SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT -> SpeechError.UNAVAILABLE
    else -> SpeechError.UNKNOWN
}
