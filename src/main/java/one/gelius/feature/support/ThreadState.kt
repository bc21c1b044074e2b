package one.gelius.feature.support

/** A single feedback dialog. [ticket] is null until its page resolves. */
public data class ThreadState(
    val ticket: Ticket? = null,
    val messages: List<ChatMessage> = emptyList(),
    val loading: Boolean = true,
    val failed: Boolean = false,
    val closing: Boolean = false,
    val message: SupportMessage? = null,
) {
    /** A closed dialog is a record, not a conversation. */
    val canWrite: Boolean get() = ticket != null && ticket.status != TicketStatus.CLOSED
}
