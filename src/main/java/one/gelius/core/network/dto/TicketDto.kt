package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A support ticket as the list shows it. */
@Serializable
data class TicketDto(
    val id: String,
    val topic: String,
    val subject: String,
    val status: String,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("device_label") val deviceLabel: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    val unread: Int = 0,
    @SerialName("last_message") val lastMessage: String = "",
    @SerialName("last_from_staff") val lastFromStaff: Boolean = false,
)
