package one.gelius.feature.assistant

/** One turn in the assistant conversation. */
data class ChatMessage(
    val id: Int,
    val from: Speaker,
    val text: String,
    /** True when this message failed. */
    val failed: Boolean = false,
)
