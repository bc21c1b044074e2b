package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of POST /api/v1/support/tickets. */
@Serializable
data class NewTicketRequest(
    val topic: String,
    val subject: String,
    val message: String,
    @SerialName("device_id") val deviceId: String?,
    @SerialName("client_id") val clientId: String,
)
