package one.gelius.feature.media

/** The shelf's reader of the device's own music. */
interface LocalMusic {

    /** Whether the permission is already granted — no prompt. */
    fun permitted(): Boolean

    /** Runs the OS permission prompt; answers whether it was granted. */
    suspend fun request(): Boolean

    /**
     * The user's local tracks, unsorted — the shelf applies the user's
     * choice of order, so every sort reuses this list instead of asking the
     * device again.
     */
    suspend fun tracks(): List<PlayItem>
}
