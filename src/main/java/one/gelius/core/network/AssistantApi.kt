package one.gelius.core.network

/**
 * Path only, with no scheme or host; visible only in this file.
 */
private const val CHAT = "/api/v1/assistant/chat"
