/*
 * Robolectric tests for TranslatorController over a TranslationPlatform built from
 * AndroidSpeechListener, MlKitTextTranslator and AndroidSpeaker, with the `micAllowed` lambda as
 * the microphone check. Before each test a recognition service is registered and the
 * text-to-speech engine is told its setup succeeded. The tests then inject recognizer results and
 * errors through ShadowSpeechRecognizer and idle the main looper so the controller's posted work
 * runs. One test follows a phrase from partial result to spoken translation; the other maps each
 * failure to its message.
 */
package one.gelius.feature.translate

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import one.gelius.android.translate.AndroidSpeaker
import one.gelius.android.translate.AndroidSpeechListener
import one.gelius.android.translate.MlKitTextTranslator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration
import java.util.Locale

/** The translator over the Android platform classes, as the shell builds it. */
@RunWith(RobolectricTestRunner::class)
class TranslatorTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private var micAllowed = true
    private val controller = TranslatorController(
        TranslationPlatform(AndroidSpeechListener(context), MlKitTextTranslator(), AndroidSpeaker(context)) { micAllowed },
        CoroutineScope(Dispatchers.Main),
    )

    @Before
    fun recognitionServiceInstalled() {
        // Without a resolvable recognition service, speech recognition is not available to the
        // listener.
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Service" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), info)
        // The speech engine reports itself ready, as the platform's does once bound.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun heard(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @Test
    fun listensTranslatesAndSpeaks() {
        // Without English availability the speaker reports VOICE_MISSING, as the other test shows.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        controller.start()
        idle()
        assertTrue(controller.state.value.listening)
        // The recognizer intent's language extra carries the default source language, "uk".
        assertEquals("uk", recognizer().lastRecognizerIntent.getStringExtra("android.speech.extra.LANGUAGE"))

        recognizer().triggerOnPartialResults(heard("добрий"))
        idle()
        // A partial result is not translated straight away.
        assertEquals("", controller.state.value.translated)
        // After DEBOUNCE_MILLIS have passed, the partial text is translated; in this run the
        // translation equals the heard text.
        ShadowLooper.idleMainLooper(TranslatorController.DEBOUNCE_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals("добрий", controller.state.value.translated)

        // A final result adds one uk-to-en entry, clears the partial text and speaks the
        // translation.
        recognizer().triggerOnResults(heard("добрий день"))
        idle()
        val entry = controller.state.value.entries.single()
        assertEquals(listOf("добрий день", "uk", "en"), listOf(entry.translated, entry.from.code, entry.to.code))
        assertEquals("", controller.state.value.partial)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("добрий день", tts.lastSpokenText)

        controller.swap()
        // Swapping flips the languages and stops listening.
        assertEquals(listOf("en", "uk", "false"), listOf(controller.state.value.from.code, controller.state.value.to.code, "${controller.state.value.listening}"))
        controller.clear()
        assertTrue(controller.state.value.entries.isEmpty())
    }

    @Test
    fun eachFailureShowsItsMessage() {
        // Starts listening, injects one recognizer error and returns the message it leaves.
        fun messageAfter(error: Int): TranslatorMessage? {
            controller.start()
            idle()
            recognizer().triggerOnError(error)
            idle()
            return controller.state.value.message
        }
        // No language availability is added in this test, so the first start reports
        // VOICE_MISSING.
        controller.start()
        idle()
        assertEquals(TranslatorMessage.VOICE_MISSING, controller.state.value.message)
        assertEquals(TranslatorMessage.MIC_DENIED, messageAfter(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS))
        assertEquals(TranslatorMessage.SPEECH_NEEDS_NETWORK, messageAfter(SpeechRecognizer.ERROR_NETWORK))
        assertEquals(TranslatorMessage.LANGUAGE_UNSUPPORTED, messageAfter(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED))

        // With the mic check refusing, start reports MIC_DENIED.
        micAllowed = false
        controller.start()
        idle()
        assertEquals(TranslatorMessage.MIC_DENIED, controller.state.value.message)

        micAllowed = true
        // An unknown target code makes the translation model fail.
        controller.setTo(Language("xx", "xx"))
        controller.start()
        idle()
        assertEquals(TranslatorMessage.MODEL_FAILED, controller.state.value.message)
    }
}
