package one.gelius.feature.assistant

/** The kind of point-moment warning shown to the listener. The string itself lives in
 *  [AssistantStrings.notices]. */
enum class AssistantNotice { UNAVAILABLE, QUOTA, OFFLINE, NO_VOICE }
