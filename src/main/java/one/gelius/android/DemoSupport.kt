/*
 * Builds support-ticket responses from an in-memory ticket list. answer reads the path after
 * "/support/" and routes on its segments and the HTTP method to listing, creating, viewing a
 * thread, posting a message or closing a ticket. Each reply is an Answer carrying a JSON string
 * built by hand. The tickets and the id counter belong to this instance; create, write and close
 * change them, and threadJson marks every message read after rendering it.
 */
package one.gelius.android

import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class DemoSupport {

    /**
     * ageMinutes only shifts atMillis back from construction time; for example, 12 gives 720000 ms
     * earlier. read defaults to true, so only messages built with read = false count as unread.
     */
    private class Message(val id: String, val fromStaff: Boolean, val body: String, var read: Boolean = true, ageMinutes: Long = 0) {
        val atMillis = System.currentTimeMillis() - ageMinutes * MINUTE
    }

    private class Ticket(val id: String, val topic: String, val subject: String, var status: String, val messages: MutableList<Message>)

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Feeds ids n1, n2 and so on to created tickets, counting per instance.
     */
    private var nextId = 1

    private val tickets = mutableListOf(
        Ticket("s1", "service", "Ліва вкладка тихіше правої", "answered", mutableListOf(
            Message("s1m1", false, "Ліва вкладка грає помітно тихіше. Що можна зробити?", ageMinutes = 180),
            Message("s1m2", true, "Добрий день! Спробуйте скинути навушники до заводських налаштувань. Якщо не допоможе — привезіть їх у сервіс.", read = false, ageMinutes = 12),
        )),
        Ticket("s2", "support", "Як увімкнути ігровий режим?", "open", mutableListOf(
            Message("s2m1", false, "Де в застосунку ігровий режим?", ageMinutes = 2000),
        )),
    )

    fun answer(path: String, method: HttpMethod, body: String): Answer {
        // For "/x/support/tickets/s1/close" the tail is "tickets/s1/close" and parts is
        // ["tickets", "s1", "close"]. Without "/support/", substringAfter returns the whole path.
        val tail = path.substringAfter("/support/")
        val parts = tail.trim('/').split("/")
        return when {
            tail == "tickets" && method == HttpMethod.Get ->
                Answer(tickets.joinToString(",", "[", "]") { ticketJson(it) })
            tail == "tickets" && method == HttpMethod.Post -> create(body)
            parts.size == 2 && parts[0] == "tickets" && method == HttpMethod.Get -> {
                val ticket = tickets.firstOrNull { it.id == parts[1] } ?: return notFound()
                Answer(threadJson(ticket))
            }
            parts.size == 3 && parts[2] == "messages" && method == HttpMethod.Post -> write(parts[1], body)
            parts.size == 3 && parts[2] == "close" && method == HttpMethod.Post -> {
                val ticket = tickets.firstOrNull { it.id == parts[1] } ?: return notFound()
                ticket.status = "closed"
                Answer(ticketJson(ticket))
            }
            else -> notFound()
        }
    }

    private fun create(body: String): Answer {
        // Malformed JSON or a missing topic, subject or message key throws out of answer instead
        // of returning a problem reply.
        val request = json.parseToJsonElement(body).jsonObject
        val id = "n${nextId++}"
        val ticket = Ticket(
            id,
            request.getValue("topic").jsonPrimitive.content,
            request.getValue("subject").jsonPrimitive.content,
            "open",
            mutableListOf(Message("${id}m1", false, request.getValue("message").jsonPrimitive.content)),
        )
        // Inserting at index 0 puts the newest ticket first in the list response.
        tickets.add(0, ticket)
        return Answer(threadJson(ticket), HttpStatusCode.Created)
    }

    private fun write(id: String, body: String): Answer {
        val ticket = tickets.find { it.id == id } ?: return notFound()
        if (ticket.status == "closed") return problem("ticket_closed", HttpStatusCode.Conflict)
        val text = json.parseToJsonElement(body).jsonObject.getValue("body").jsonPrimitive.content
        // Message ids continue from the count, so a thread holding 2 messages gets "<id>m3".
        val message = Message("${id}m${ticket.messages.size + 1}", false, text)
        ticket.messages.add(message)
        // Posting reopens an answered ticket; closed ones were already rejected with 409.
        ticket.status = "open"
        return Answer(messageJson(message), HttpStatusCode.Created)
    }

    private fun notFound() = problem("not_found", HttpStatusCode.NotFound)

    private fun ticketJson(ticket: Ticket): String {
        // first() and last() throw on an empty thread; every ticket here starts with one message.
        val last = ticket.messages.last()
        // Counts only unread staff messages, so s1 reports 1 until its thread is opened.
        val unread = ticket.messages.count { it.fromStaff && !it.read }
        return "{" +
            "\"id\":\"${ticket.id}\",\"topic\":\"${ticket.topic}\",\"subject\":${q(ticket.subject)}," +
            "\"status\":\"${ticket.status}\",\"device_id\":null,\"device_label\":\"\"," +
            "\"created_at\":\"${iso(ticket.messages.first())}\",\"last_message_at\":\"${iso(last)}\"," +
            "\"unread\":$unread,\"last_message\":${q(last.body)},\"last_from_staff\":${last.fromStaff}}"
    }

    private fun messageJson(message: Message) =
        "{\"id\":\"${message.id}\",\"from_staff\":${message.fromStaff},\"body\":${q(message.body)}," +
            "\"created_at\":\"${iso(message)}\",\"read_at\":null}"

    private fun threadJson(ticket: Ticket): String {
        val json = "{\"ticket\":${ticketJson(ticket)},\"messages\":[${ticket.messages.joinToString(",") { messageJson(it) }}]}"
        // Flags are cleared after rendering, so this response still shows the unread count and the
        // next listing shows 0.
        ticket.messages.forEach { it.read = true }
        return json
    }

    private fun problem(code: String, status: HttpStatusCode) = Answer(
        "{\"type\":\"x\",\"title\":\"x\",\"status\":${status.value},\"code\":\"$code\",\"detail\":\"x\"}",
        status,
        "application/problem+json",
    )

    /**
     * JsonPrimitive adds quotes and escapes for free text.
     */
    private fun q(text: String) = JsonPrimitive(text).toString()
    private fun iso(message: Message) = Instant.ofEpochMilli(message.atMillis).toString()

    private companion object {
        const val MINUTE = 60_000L
    }
}
