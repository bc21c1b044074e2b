package one.gelius.feature.support

import java.time.Instant
import one.gelius.core.network.dto.SupportMessageDto
import one.gelius.core.network.dto.TicketDto
import one.gelius.core.network.dto.TicketThreadDto

/**
 * Mappers from the network DTOs to the UI models.
 *
 * Unknown topics fall back to [SupportTopic.SUPPORT], unknown statuses to [TicketStatus.OPEN].
 */
internal fun TicketDto.toTicket(): Ticket = Ticket(
    id = id,
    topic = SupportTopic.entries.firstOrNull { it.wire == topic } ?: SupportTopic.SUPPORT,
    subject = subject,
    status = when (status) {
        "answered" -> TicketStatus.ANSWERED
        "closed" -> TicketStatus.CLOSED
        else -> TicketStatus.OPEN
    },
    deviceLabel = deviceLabel,
    lastMessageAt = lastMessageAt.parseIsoMillis(),
    unread = unread,
    lastMessage = lastMessage,
    lastFromStaff = lastFromStaff,
)

/**
 * Timestamps go through the same ISO parser as tickets, so chat and ticket times share one
 * millisecond scale.
 */
internal fun SupportMessageDto.toChatMessage(): ChatMessage = ChatMessage(
    id = id,
    fromStaff = fromStaff,
    body = body,
    createdAt = createdAt.parseIsoMillis(),
)

/** Milliseconds of an ISO-8601 instant such as "2024-05-01T10:00:00Z"; null when absent or unreadable. */
internal fun String?.parseIsoMillis(): Long? =
    this?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

internal fun TicketThreadDto.toConversation(): Conversation =
    Conversation(ticket.toTicket(), messages.map { it.toChatMessage() })
