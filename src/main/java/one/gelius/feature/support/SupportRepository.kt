package one.gelius.feature.support

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.SupportApi
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.network.dto.TicketDto
import one.gelius.core.network.dto.TicketThreadDto
import one.gelius.core.network.map
import one.gelius.core.network.nowMillis

/**
 * Tickets and their threads from the support API as UI models. With [ApiCache] the last list and
 * each thread last read are kept, so they show again without a request.
 */
class SupportRepository(
    private val api: SupportApi,
    private val cache: ApiCache? = null,
) {
    private val ticketsKey = "support.tickets"
    private val ticketsSerializer: KSerializer<List<TicketDto>> = ListSerializer(TicketDto.serializer())

    private fun threadKey(ticketId: String) = "support.thread.$ticketId"

    fun cachedTickets(): Cached<List<Ticket>>? =
        cache?.read(ticketsKey, ticketsSerializer)?.map { list -> list.map { it.toTicket() } }

    fun cachedConversation(ticketId: String): Cached<Conversation>? =
        cache?.read(threadKey(ticketId), TicketThreadDto.serializer())?.map { it.toConversation() }

    fun now(): Long = cache?.now() ?: nowMillis()

    fun isFresh(atMillis: Long, ttlMillis: Long): Boolean =
        cache?.isFresh(atMillis, ttlMillis) ?: false

    suspend fun tickets(): Result<List<Ticket>> =
        api.tickets()
            .onSuccess { cache?.write(ticketsKey, ticketsSerializer, it) }
            .map { list -> list.map { it.toTicket() } }

    /** Reading a thread marks its messages read on the server. */
    suspend fun conversation(ticketId: String): Result<Conversation> =
        api.conversation(ticketId)
            .onSuccess { cache?.write(threadKey(ticketId), TicketThreadDto.serializer(), it) }
            .map { it.toConversation() }

    suspend fun open(
        topic: SupportTopic,
        subject: String,
        message: String,
        deviceId: String?,
        clientId: String,
    ): Result<Conversation> = api.open(topic.wire, subject, message, deviceId, clientId).map { it.toConversation() }

    suspend fun send(ticketId: String, body: String, clientId: String): Result<ChatMessage> =
        api.send(ticketId, body, clientId).map { it.toChatMessage() }

    suspend fun close(ticketId: String): Result<Ticket> = api.close(ticketId).map { it.toTicket() }

    /** The devices a ticket can name: the user's device list as the devices screen last kept it. */
    fun devices(): List<SupportDevice> =
        cache?.read("devices.list", ListSerializer(DeviceDto.serializer()))?.value.orEmpty()
            .map { SupportDevice(it.id, it.displayName.ifBlank { it.name }) }
}
