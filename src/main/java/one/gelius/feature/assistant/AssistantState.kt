package one.gelius.feature.assistant

/** Composable-friendly snapshot of the whole screen. */
data class AssistantState(
    val messages: List<ChatMessage> = emptyList(),
    /** True while waiting for the AI's reply. */
    val thinking: Boolean = false,
    /** True while the microphone is open. */
    val listening: Boolean = false,
    /** Partial speech recognised so far while [listening]. */
    val listeningText: String = "",
    /** A pending warning, or null. */
    val notice: AssistantNotice? = null,
    /** Replies left today, or null when unknown. */
    val remainingToday: Int? = null,
)
