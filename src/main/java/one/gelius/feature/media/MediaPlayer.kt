package one.gelius.feature.media

import kotlinx.coroutines.flow.StateFlow

/**
 * The playback engine, as the module sees it. [NoMediaPlayer] is the implementation that plays nothing.
 */
interface MediaPlayer {
    /** What's playing right now. */
    val state: StateFlow<PlayerState>

    /** Start [queue] at [index]. [source] names what the queue is from. */
    fun play(queue: List<PlayItem>, index: Int, source: String)

    /** Resume or pause whatever is loaded. */
    fun toggle()

    /**
     * Position within the loaded item, in milliseconds.
     */
    fun seekTo(millis: Long)
    fun next()
    fun previous()
    fun setShuffle(on: Boolean)
    fun setRepeat(repeat: Repeat)

    /** Tear the player down. */
    fun stop()
}
