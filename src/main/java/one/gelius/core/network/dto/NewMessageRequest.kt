package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of POST /api/v1/support/tickets/{id}/messages. */
@Serializable
data class NewMessageRequest(
    val body: String,
    @SerialName("client_id") val clientId: String,
)
