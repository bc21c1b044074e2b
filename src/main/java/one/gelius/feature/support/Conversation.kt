package one.gelius.feature.support

/** A ticket together with its messages, oldest first. */
data class Conversation(
    val ticket: Ticket,
    val messages: List<ChatMessage>,
)
