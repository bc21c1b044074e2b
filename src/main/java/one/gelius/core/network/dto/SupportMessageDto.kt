package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One message of a ticket. */
@Serializable
data class SupportMessageDto(
    val id: String,
    @SerialName("from_staff") val fromStaff: Boolean,
    val body: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("read_at") val readAt: String? = null,
)
