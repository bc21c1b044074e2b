package one.gelius.feature.assistant

/**
 * Every user-facing string on the assistant screen.
 */
data class AssistantStrings(
    val name: String,
    val tagline: String,
    val caption: String,
    val greeting: String,
    val placeholder: String,
    val listening: String,
    val thinking: String,
    val send: String,
    val speak: String,
    val stop: String,
    val back: String,
    val clear: String,
    val retry: String,
    val privacy: String,
    val suggestions: List<String>,
    val notices: Map<AssistantNotice, String>,
    /** Formats the remaining-replies line from the number of replies left today. */
    val remaining: (Int) -> String,
)
