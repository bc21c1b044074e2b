package one.gelius.feature.support

/**
 * One message of a support thread. [createdAt] is null for a message not yet accepted by the
 * server; [delivery] tells how far such a message got.
 */
data class ChatMessage(
    val id: String,
    val fromStaff: Boolean,
    val body: String,
    val createdAt: Long?,
    val delivery: Delivery = Delivery.SENT,
)

/** Where a message written here stands: accepted, on its way, or refused and waiting for a retry. */
enum class Delivery { SENT, SENDING, FAILED }
