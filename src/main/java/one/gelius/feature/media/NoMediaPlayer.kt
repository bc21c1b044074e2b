package one.gelius.feature.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A player that plays nothing: its [state] stays at the default [PlayerState] and every command is ignored.
 */
object NoMediaPlayer : MediaPlayer {
    /**
     * Nothing ever writes this flow, so collectors see only the default PlayerState.
     */
    private val idle = MutableStateFlow(PlayerState())
    override val state = idle.asStateFlow()

    /**
     * Ignored: the queue and index are not checked or kept, so state never changes.
     */
    override fun play(queue: List<PlayItem>, index: Int, source: String) {}
    override fun toggle() {}
    override fun seekTo(millis: Long) {}
    override fun next() {}
    override fun previous() {}
    override fun setShuffle(on: Boolean) {}
    override fun setRepeat(repeat: Repeat) {}
    override fun stop() {}
}
