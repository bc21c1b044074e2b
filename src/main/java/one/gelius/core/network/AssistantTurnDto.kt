/*
 * Holds a role and text pair that kotlinx.serialization can encode and decode.
 */
package one.gelius.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AssistantTurnDto(
    val role: String,
    val text: String,
)
