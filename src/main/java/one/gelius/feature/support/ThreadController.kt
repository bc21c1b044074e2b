package one.gelius.feature.support

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps a support thread: shows what the server has together with the
 * messages the client has written but not yet delivered, and sends, retries
 * and closes. The screen subscribes to [state].
 */
class ThreadController(
    private val repository: SupportRepository,
    private val ticketId: String,
    private val scope: CoroutineScope,
    private val newClientId: () -> String = ::randomClientId,
) {
    companion object {
        /** Longest body a message is cut to before it is sent. */
        const val MAX_LENGTH = 4_000
    }

    private val _state = MutableStateFlow(ThreadState())
    val state: StateFlow<ThreadState> = _state.asStateFlow()

    /**
     * What the server last said. Kept apart from the pending list so that a
     * re-poll can never duplicate a message we are still worrying about.
     */
    private var server: List<ChatMessage> = emptyList()

    /** Messages written here that the server has not accepted yet, in the order they were written. */
    private val pending = mutableListOf<Pending>()

    /** One send at a time, so messages reach the server in order. */
    private val sending = Mutex()

    /** How many sends the server has accepted, so a poll can tell whether one landed while it ran. */
    private var delivered = 0

    /**
     * Opens the thread. The cached copy is shown first so that the screen does
     * not start with a spinner, and the poll comes behind it.
     */
    fun load(): Job {
        // The cache is used only while no ticket is shown, so a second load() does not overwrite
        // fresher server data with the cached copy.
        if (_state.value.ticket == null) {
            repository.cachedConversation(ticketId)?.let { cached ->
                server = cached.value.messages
                _state.update { it.copy(cached.value.ticket, it.messages, false) }
                publish()
            }
        }
        return refresh()
    }

    fun refresh(): Job {
        return scope.launch {
            val deliveredBefore = delivered
            repository.conversation(ticketId)
                .onSuccess { conversation ->
                    // A send in flight is more trustworthy than any poll: the
                    // poll may have been taken before it reached the server.
                    if (delivered == deliveredBefore && pending.none { it.delivery == Delivery.SENDING }) {
                        server = conversation.messages
                        _state.update { it.copy(conversation.ticket, it.messages, false, false) }
                        publish()
                    }
                }
                .onFailure { failure ->
                    // A background poll that cannot reach the network is not
                    // news. The failure flag is only raised while nothing is shown.
                    _state.update {
                        // The fourth argument is true only when no ticket has ever been shown.
                        it.copy(
                            it.ticket,
                            it.messages,
                            false,
                            it.ticket == null,
                            message = messageIfShown(failure, it),
                        )
                    }
                }
        }
    }

    /**
     * Takes the text from the composer the instant the person presses send and
     * never asks for it again. What fails is not the text but the delivery of
     * it, and a failed bubble keeps everything needed to deliver it again.
     */
    fun send(text: String) {
        // The text is trimmed first and then cut, so a 5,000-character paste is sent as its first
        // 4,000 characters.
        val body = text.trim().take(MAX_LENGTH)
        // Blank text, or text for a ticket that cannot be written to, is dropped without a bubble
        // or an error.
        if (body.isEmpty() || !_state.value.canWrite) return
        val draft = Pending(clientId = newClientId(), body = body, delivery = Delivery.SENDING)
        pending += draft
        // A new attempt clears any earlier error so it does not stay on screen over the new
        // bubble.
        _state.update { it.copy(message = null) }
        publish()
        deliver(draft)
    }

    /** Sends a failed message again. */
    fun retry(messageId: String) {
        // Only FAILED drafts are taken. A second tap while a draft is SENDING finds nothing and
        // cannot deliver the same draft twice.
        val draft = pending.firstOrNull { id(it) == messageId && it.delivery == Delivery.FAILED }
            ?: return
        draft.delivery = Delivery.SENDING
        _state.update { it.copy(message = null) }
        publish()
        deliver(draft)
    }

    fun close() {
        // A second close while one is in flight, or on a ticket that cannot be written to, is
        // ignored.
        if (_state.value.closing || !_state.value.canWrite) return
        _state.update { it.copy(closing = true, message = null) }
        scope.launch {
            repository.close(ticketId)
                .onSuccess { ticket -> _state.update { it.copy(ticket = ticket, closing = false) } }
                .onFailure { failure ->
                    _state.update {
                        it.copy(closing = false, message = failure.toSupportMessage())
                    }
                }
        }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    // ──────────────────────────────────────────────────────────────
    // Delivery
    // ──────────────────────────────────────────────────────────────

    private fun deliver(draft: Pending) {
        scope.launch {
            // Each delivery waits for the previous one to finish, so a retry queued behind a new
            // message is sent after it.
            sending.withLock {
                repository.send(ticketId, draft.body, draft.clientId)
                    .onSuccess { sent ->
                        pending -= draft
                        delivered++
                        // A poll that ran after the server accepted this message may already hold
                        // it, so it is only appended when its id is missing. Without this check
                        // the message would show twice.
                        if (server.none { it.id == sent.id }) server = server + sent
                        // The ticket is updated from the sent message rather
                        // than asked back.
                        _state.update { st ->
                            st.copy(ticket = st.ticket?.answeredBy(sent))
                        }
                        publish()
                    }
                    .onFailure { failure ->
                        val message = failure.toSupportMessage()
                        // A closed ticket refuses every later send. The draft is dropped rather
                        // than marked failed, and the ticket is shown closed.
                        if (message == SupportMessage.TICKET_CLOSED) {
                            // Not something to try again: take the bubble away.
                            pending -= draft
                            _state.update { st ->
                                st.copy(ticket = st.ticket?.copy(status = TicketStatus.CLOSED))
                            }
                        } else {
                            draft.delivery = Delivery.FAILED
                        }
                        // Both failure branches surface the error. In the retryable branch the
                        // draft stays in the pending list as a FAILED bubble.
                        _state.update { it.copy(message = message) }
                        publish()
                    }
            }
        }
    }

    private fun publish() {
        // Pending bubbles always come after the server's messages, in the order they were written.
        // They have no server id, so they are shown under a local one.
        val outgoing = pending.map { message -> ChatMessage(id(message), false, message.body, null, message.delivery) }
        // The whole list is rebuilt from server and pending each time, so every change to either
        // must be followed by a call here.
        _state.update { it.copy(messages = server + outgoing) }
    }

    /**
     * The prefix keeps local ids apart from server ids. For example, client id "abc" gives
     * "pending-abc". retry() looks drafts up by this same string.
     */
    private fun id(draft: Pending) = "pending-${draft.clientId}"

    /** What the cached copy may say about the ticket once we have written to it. */
    private fun Ticket.answeredBy(sent: ChatMessage) = copy(
        status = TicketStatus.OPEN,
        lastMessageAt = sent.createdAt,
        lastMessage = sent.body,
        unread = 0,
    )

    /**
     * A failed poll on an empty screen is worth shouting about; on a screen
     * that has something to show it is background noise.
     */
    private fun messageIfShown(failure: Throwable, state: ThreadState) =
        if (state.ticket == null) failure.toSupportMessage() else state.message

    /** A message the client has written but the server has not accepted yet. */
    private class Pending(
        val clientId: String,
        val body: String,
        var delivery: Delivery,
    )
}
