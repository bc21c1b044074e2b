package one.gelius.core.network.dto

import kotlinx.serialization.Serializable

/** A ticket with its messages. */
@Serializable
data class TicketThreadDto(
    val ticket: TicketDto,
    val messages: List<SupportMessageDto> = emptyList(),
)
