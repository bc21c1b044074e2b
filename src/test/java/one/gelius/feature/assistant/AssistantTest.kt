/*
 * Drives AssistantController end to end: its questions go through AssistantApi to a MockEngine
 * that replies from a queue, and voice input comes from Robolectric's shadow speech recognizer.
 * The engine answers on its own threads while the controller posts state on the main looper, so
 * each step runs the looper until the state shows the expected change. Every request pops exactly
 * one queued answer, so each test queues one answer before each call that reaches the network.
 */
package one.gelius.feature.assistant

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.content.TextContent
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import one.gelius.android.translate.AndroidSpeechListener
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.AssistantApi
import one.gelius.core.network.RefreshedTokens
import one.gelius.core.network.SessionManager
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryTokenStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The assistant over AssistantApi on a MockEngine, with voice from the translation platform. */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    /**
     * Status code and body for each coming request, consumed in order. ArrayDeque.removeFirst
     * throws on an empty queue, so a request with nothing queued fails inside the engine.
     */
    private val answers = ArrayDeque<Pair<Int, String>>()
    /**
     * Request bodies in the order sent, used to compare a retry with the failed request.
     */
    private val sent = mutableListOf<String>()
    private val engine = MockEngine { request ->
        sent += (request.body as TextContent).text
        // Assumes a text body; a request whose body is not TextContent fails on the cast above.
        val (status, body) = answers.removeFirst()
        // Codes below 400 are labelled plain JSON and others problem+json, so 429 arrives as a
        // problem document.
        val type = if (status < 400) "application/json" else "application/problem+json"
        respond(body, HttpStatusCode.fromValue(status), headersOf(HttpHeaders.ContentType, type))
    }
    /**
     * Token refresh always fails, so the tests depend on the signed-in access token staying valid.
     */
    private val session = SessionManager(
        storage = InMemoryTokenStorage(),
        refreshTokens = { Result.failure<RefreshedTokens>(IllegalStateException()) },
        onSessionEnded = {},
    )
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Posts on Dispatchers.Main, which under Robolectric runs only when the main looper is idled.
     */
    private val controller = AssistantController(
        AssistantApi(createHttpClient(engine, ApiConfig(host = "api.test")), session),
        CoroutineScope(Dispatchers.Main),
        VoiceInput(AndroidSpeechListener(context)) { micAllowed },
    )

    /**
     * The VoiceInput lambda reads this field on each call, so setting it to false later changes
     * the answer for the next listen.
     */
    private var micAllowed = true

    /** Runs the main looper until [done], while the engine answers on its own threads. */
    private fun idleUntil(done: () -> Boolean) {
        // At most 400 rounds of idling plus a 5 ms sleep, roughly two seconds. It returns quietly
        // on timeout and leaves the failure to the assertion that follows.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun asksRetriesOnceAndShowsTheQuota() {
        // Gives the session an access token; without one the API calls could not be authorised.
        runBlocking { session.onSignedIn("a1", "r1", 3600, null) }
        answers += 200 to """{"reply":"Hi!","remaining_today":4}"""
        // The leading and trailing spaces are gone in the first message checked below, so the
        // question is trimmed before it is shown and sent.
        controller.ask("  Hello ")
        idleUntil { !controller.state.value.thinking }
        assertEquals(listOf("Hello", "Hi!"), controller.state.value.messages.map { it.text })
        assertEquals(4, controller.state.value.remainingToday)

        // A 429 answer becomes the QUOTA notice, and the unanswered question stays in the list
        // marked as failed.
        answers += 429 to """{"title":"Too many","status":429}"""
        controller.ask("More")
        idleUntil { !controller.state.value.thinking }
        assertEquals(AssistantNotice.QUOTA, controller.state.value.notice)
        assertEquals(true, controller.state.value.messages.last().failed)

        answers += 200 to """{"reply":"Sure","remaining_today":3}"""
        controller.retry()
        idleUntil { !controller.state.value.thinking }
        assertEquals(listOf("Hello", "Hi!", "More", "Sure"), controller.state.value.messages.map { it.text })
        // sent[1] is the body of the failed "More" request and sent[2] the body of the retry;
        // equal bodies show the retry resends the same question.
        assertEquals(sent[1], sent[2])
        // With no failed message left, retry returns null.
        assertEquals(null, controller.retry())

        controller.clear()
        assertEquals(emptyList<ChatMessage>(), controller.state.value.messages)
        // Clearing empties the conversation but keeps the last quota, the 3 from the "Sure" reply.
        assertEquals(3, controller.state.value.remainingToday)
    }

    @Test
    fun anAnswerToAClearedConversationIsDropped() {
        runBlocking { session.onSignedIn("a1", "r1", 3600, null) }
        answers += 200 to """{"reply":"Late","remaining_today":4}"""
        controller.ask("Lost")
        // Clears before the main looper has run, so the request is still in flight when the
        // conversation goes away.
        controller.clear()
        // Never satisfied, so the loop runs in full and gives the late "Late" reply every chance
        // to arrive before the check.
        idleUntil { false }
        assertEquals(emptyList<ChatMessage>(), controller.state.value.messages)
    }

    @Test
    fun aSpokenQuestionIsAsked() {
        // Registers a recognition service under RecognitionService.SERVICE_INTERFACE, so the
        // package manager finds a speech service for the listener.
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Service" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), info)
        runBlocking { session.onSignedIn("a1", "r1", 3600, null) }
        answers += 200 to """{"reply":"Tap twice","remaining_today":9}"""
        controller.listen()
        idleUntil { controller.state.value.listening }
        // The recognizer most recently created, the one the listen call above set up.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("How to pair?")) }
        // A partial result only fills listeningText; no question is asked yet.
        recognizer.triggerOnPartialResults(heard)
        idleUntil { controller.state.value.listeningText.isNotEmpty() }
        // The final result is asked as a question, which adds it and the reply as two messages.
        recognizer.triggerOnResults(heard)
        idleUntil { controller.state.value.messages.size == 2 }
        assertEquals(listOf("How to pair?", "Tap twice"), controller.state.value.messages.map { it.text })

        // Denies the microphone, so the next listen ends in the NO_VOICE notice.
        micAllowed = false
        controller.listen()
        idleUntil { controller.state.value.notice != null }
        assertEquals(AssistantNotice.NO_VOICE, controller.state.value.notice)
    }
}
