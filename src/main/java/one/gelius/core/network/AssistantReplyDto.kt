package one.gelius.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The assistant's answer. `remaining_today` is how many questions are left today. */
@Serializable
data class AssistantReplyDto(
    val reply: String,
    @SerialName("remaining_today") val remainingToday: Int = 0,
)
