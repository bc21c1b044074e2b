/*
 * Tests the support controllers and ThreadScreen over SupportRepository and SupportApi, with a
 * MockEngine that hands every request to DemoSupport and records it in `sent`. A settable clock
 * feeds both the ApiCache and the SessionManager, so a test can age cached lists by moving it
 * forward. Setting `offline` makes the engine throw an IOException after recording the request.
 * Each test signs in first. Coroutine tests run on runTest, and the screen test runs on MainScope
 * and pumps the main looper with `until`.
 */
package one.gelius.feature.support

import one.gelius.test.ScreenHost
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.content.TextContent
import io.ktor.http.HttpHeaders
import io.ktor.http.headersOf
import java.io.IOException
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.fail
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.builtins.ListSerializer
import one.gelius.android.DemoSupport
import one.gelius.core.network.ApiCache
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.SessionManager
import one.gelius.core.network.SupportApi
import one.gelius.core.network.createHttpClient
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.storage.InMemoryResponseCache
import one.gelius.core.storage.InMemoryTokenStorage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The support jobs through their controllers and SupportRepository, over SupportApi on the app's demo support server. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * Keeps state between requests within a test: a created ticket, a read reply or a closed
     * ticket shows up in later answers.
     */
    private val demo = DemoSupport()
    /** Every request as "METHOD path body". */
    private val sent = mutableListOf<String>()
    /**
     * Checked after the request is recorded, so failed attempts still appear in `sent`.
     */
    private var offline = false
    private val engine = MockEngine { request ->
        val body = (request.body as? TextContent)?.text.orEmpty()
        sent += "${request.method.value} ${request.url.encodedPath} $body".trim()
        if (offline) throw IOException("offline")
        val answer = demo.answer(request.url.encodedPath, request.method, body)
        respond(answer.content, answer.status, headersOf(HttpHeaders.ContentType, answer.contentType))
    }
    /**
     * Milliseconds read by the cache and the session; tests move it forward to expire entries.
     */
    private var clock = 1_000L
    private val cache = ApiCache(store = InMemoryResponseCache(), clock = { clock })
    /**
     * Its second argument always yields a failed Result, and cache::clear is handed over as the
     * session's cache-clearing hook.
     */
    private val session = SessionManager(InMemoryTokenStorage(), { Result.failure(IllegalStateException()) }, { clock }, cache::clear)
    /**
     * Shares `cache` with the test, so a test can seed entries the repository will read.
     */
    private val repository = SupportRepository(SupportApi(createHttpClient(engine, ApiConfig(host = "api.test")), session), cache)

    @get:Rule
    val compose = createEmptyComposeRule()


    @get:Rule
    val screen = ScreenHost()

    /** Runs the main looper until [done], as the IO-bound calls post their results to it. */
    private fun until(done: () -> Boolean) {
        // Up to 100 rounds with 50 ms sleeps, about five seconds, before the test fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * Stores tokens "a1" and "r1" with a 3600 lifetime, read against the test clock.
     */
    private suspend fun signedIn() = session.onSignedIn("a1", "r1", 3600, null)

    @Test
    fun ticketsWithUnreadCount() = runTest {
        signedIn()
        val list = TicketListController(repository, this)
        list.load().join()
        // The demo server starts with tickets s1 and s2, and one team reply is unread.
        assertEquals(listOf("s1", "s2"), list.state.value.tickets?.map { it.id })
        assertEquals(1, list.state.value.unread)
        // Reading the thread marks the team's reply read.
        ThreadController(repository, "s1", this).load().join()
        // force is needed, because a plain load would serve the cached list that still counts one
        // unread.
        list.load(force = true).join()
        assertEquals(0, list.state.value.unread)
    }

    @Test
    fun cachedTicketsServedWhileFresh() = runTest {
        signedIn()
        TicketListController(repository, this).load().join()
        val again = TicketListController(repository, this)
        // 59 s after the first load the cached list is still served, so only one request has been
        // sent.
        clock += 59_000
        again.load().join()
        assertEquals(2, again.state.value.tickets?.size)
        assertEquals(1, sent.size)
        // At 61 s the entry has expired and the next load goes to the server.
        clock += 2_000
        again.load().join()
        assertEquals(2, sent.size)
    }

    @Test
    fun newTicketNamesDevice() = runTest {
        signedIn()
        // Seeds the devices list, so devices() returns it without a request; sent.single() below
        // relies on this.
        cache.write("devices.list", ListSerializer(DeviceDto.serializer()), listOf(DeviceDto("d1", "S1", "M1", name = "Buds")))
        val device = repository.devices().single()
        // The supplier's "c1" is sent as client_id.
        val form = NewTicketController(repository, this) { "c1" }
        form.setTopic(SupportTopic.SERVICE)
        // The surrounding spaces are trimmed before sending.
        form.setSubject(" Hiss ")
        form.setMessage("Left bud hisses")
        form.setDevice(device.id)
        form.submit()
        // Waits for the id the demo server gives the new ticket.
        assertEquals("n1", form.state.first { it.createdTicketId != null }.createdTicketId)
        assertEquals(
            """POST /api/v1/support/tickets {"topic":"service","subject":"Hiss","message":"Left bud hisses","device_id":"d1","client_id":"c1"}""",
            sent.single(),
        )
        // The ticket list fetched after creation has the new ticket first.
        assertEquals("Hiss", repository.tickets().getOrThrow().first().subject)
    }

    @Test
    fun threadSendAndClose() = runTest {
        signedIn()
        val thread = ThreadController(repository, "s1", this)
        thread.load().join()
        thread.send("  Thanks  ")
        // The message is added as SENDING at once, before the server answers.
        assertEquals(Delivery.SENDING, thread.state.value.messages.last().delivery)
        val sentState = thread.state.first { it.messages.last().delivery == Delivery.SENT }
        // The server's id s1m3 replaces the local entry, and createdAt is filled in from the
        // reply.
        assertEquals(listOf("s1m1", "s1m2", "s1m3"), sentState.messages.map { it.id })
        assertNotNull(sentState.messages.last().createdAt)
        assertEquals(TicketStatus.OPEN, sentState.ticket?.status)
        thread.close()
        // Once the ticket is closed, the thread no longer accepts new messages.
        assertFalse(thread.state.first { it.ticket?.status == TicketStatus.CLOSED }.canWrite)
    }

    @Test
    fun closedTicketRefusesNewMessage() = runTest {
        signedIn()
        val thread = ThreadController(repository, "s2", this)
        thread.load().join()
        // Closes the ticket behind the controller, whose state still shows it as writable.
        repository.close("s2").getOrThrow()
        thread.send("Hello?")
        // The server refuses the message, the state takes the CLOSED status, and the refused
        // message is removed, leaving only s2m1.
        val refused = thread.state.first { it.message != null }
        assertEquals(SupportMessage.TICKET_CLOSED, refused.message)
        assertEquals(TicketStatus.CLOSED, refused.ticket?.status)
        assertEquals(listOf("s2m1"), refused.messages.map { it.id })
    }

    @Test
    fun failedMessageIsKeptAndSentAgainFromTheScreen() {
        // The screen test cannot run inside runTest, so signing in blocks here.
        runBlocking { signedIn() }
        val strings = englishSupportStrings
        val thread = ThreadController(repository, "s2", MainScope())
        screen.show {
            ThreadScreen(thread, strings, onReload = {}, onBack = {}, onSplit = {})
        }
        // Waits until the thread has loaded before typing.
        until { thread.state.value.ticket != null }
        // The send's request now throws, so the message ends FAILED with the no-connection notice.
        offline = true
        compose.onNodeWithText(strings.composerHint).performTextInput("Where?")
        compose.onNodeWithText(strings.send).performClick()
        until { thread.state.value.messages.last().delivery == Delivery.FAILED }
        compose.onNodeWithText(strings.message(SupportMessage.NO_CONNECTION)).assertExists()
        offline = false
        // Tapping the not-sent label sends the kept message again, now online.
        compose.onNodeWithText(strings.notSent).performClick()
        until { thread.state.value.messages.last().delivery == Delivery.SENT }
        assertEquals(listOf("s2m1", "s2m2"), thread.state.value.messages.map { it.id })
        // A successful resend clears the error notice.
        assertNull(thread.state.value.message)
    }
}
