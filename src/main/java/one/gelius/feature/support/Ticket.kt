/*
 * Holds one support dialog's summary: topic, status, device, unread count and a preview of its
 * latest message.
 */
package one.gelius.feature.support

public data class Ticket(
    val id: String,
    val topic: SupportTopic,
    val subject: String,
    val status: TicketStatus,
    val deviceLabel: String,
    val lastMessageAt: Long?,
    val unread: Int,
    val lastMessage: String,
    val lastFromStaff: Boolean,
)
