package one.gelius.feature.assistant

/** Who produced a conversation message. */
enum class Speaker { PERSON, ASSISTANT }
