package one.gelius.android

/**
 * Решает, что делать с разрывом связи: не больше [maxReconnects] переподключений за [windowMillis];
 * сверх лимита — сдаёмся. Разрыв без установленного соединения игнорируется.
 */
internal class DropPolicy(
    private val maxReconnects: Int = MAX_RECONNECTS,
    private val windowMillis: Long = WINDOW_MILLIS,
) {
    /**
     * Times of recent reconnects, oldest first; entries older than the window are removed on every
     * call.
     */
    private val reconnects = ArrayDeque<Long>()

    fun onDisconnect(wasConnected: Boolean, nowMillis: Long): DropReaction {
        // An entry exactly windowMillis old still counts, because the comparison is strict.
        while (reconnects.isNotEmpty() && nowMillis - reconnects.first() > windowMillis) {
            reconnects.removeFirst()
        }
        return when {
            !wasConnected -> DropReaction.IGNORE
            // With the defaults, a third connected drop within a minute gives up; a failed give-up
            // records no timestamp.
            reconnects.size >= maxReconnects -> DropReaction.GIVE_UP
            else -> {
                reconnects.addLast(nowMillis)
                DropReaction.RECONNECT
            }
        }
    }

    private companion object {
        const val MAX_RECONNECTS = 2

        const val WINDOW_MILLIS = 60_000L
    }
}
