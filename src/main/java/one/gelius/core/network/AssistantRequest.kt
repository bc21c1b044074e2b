package one.gelius.core.network

import kotlinx.serialization.Serializable

/** The conversation turns sent to the assistant. */
@Serializable
data class AssistantRequest(
    val messages: List<AssistantTurnDto>,
)
