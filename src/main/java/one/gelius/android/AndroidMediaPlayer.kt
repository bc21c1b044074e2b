package one.gelius.android

import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import one.gelius.feature.media.MediaPlayer
import one.gelius.feature.media.PlayItem
import one.gelius.feature.media.PlayerState
import one.gelius.feature.media.Repeat

/**
 * Plays the queue on the platform's [android.media.MediaPlayer]: radio streams, remote tracks and
 * the phone's content:// URIs, prepared asynchronously. Call it from the main thread; the engine's
 * callbacks and the position updates arrive there too.
 */
class AndroidMediaPlayer(context: Context) : MediaPlayer {
    private val app = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val _state = MutableStateFlow(PlayerState())
    override val state: StateFlow<PlayerState> = _state.asStateFlow()

    private var engine: android.media.MediaPlayer? = null
    /**
     * True only between onPrepared and the next release. start, pause, seekTo and currentPosition
     * are called only while it holds.
     */
    private var prepared = false

    /** The queue as given to [play]; shuffle plays a reordering of it and turning it off restores it. */
    private var given: List<PlayItem> = emptyList()

    /**
     * Reschedules itself every TICK_MILLIS while an engine exists, and release removes it. A
     * paused engine keeps ticking without publishing.
     */
    private val tick = object : Runnable {
        override fun run() {
            val e = engine ?: return
            if (prepared && e.isPlaying) _state.update { it.copy(positionMillis = e.currentPosition.toLong()) }
            main.postDelayed(this, TICK_MILLIS)
        }
    }

    override fun play(queue: List<PlayItem>, index: Int, source: String) {
        given = queue
        // With shuffle on, the chosen item moves to the front. Queue [a, b, c] at index 1 plays b
        // first, then a and c in random order, from index 0.
        val shuffle = _state.value.shuffle
        _state.update {
            it.copy(
                queue = if (shuffle) shuffledFrom(queue, index) else queue,
                index = if (shuffle) 0 else index,
                source = source,
            )
        }
        load()
    }

    override fun toggle() {
        val e = engine
        when {
            // Nothing loaded, or the last load failed and was released: load the current item again.
            e == null -> load()
            // Still preparing, so the tap is ignored; onPrepared starts playback anyway.
            !prepared -> Unit
            e.isPlaying -> {
                e.pause()
                _state.update { it.copy(playing = false, positionMillis = e.currentPosition.toLong()) }
            }
            else -> {
                e.start()
                _state.update { it.copy(playing = true) }
            }
        }
    }

    override fun seekTo(millis: Long) {
        val e = engine ?: return
        // Seeking is ignored while preparing and on live streams, which have no position to move
        // to.
        if (!prepared || _state.value.current?.live == true) return
        e.seekTo(millis.toInt())
        _state.update { it.copy(positionMillis = millis) }
    }

    override fun next() {
        val s = _state.value
        if (!s.hasNext) return
        // The modulo takes the last item back to 0 when hasNext allows stepping past the end.
        _state.update { it.copy(index = (s.index + 1) % s.queue.size) }
        load()
    }

    /** Steps back; at the start of the queue it wraps round with repeat on, else restarts the item. */
    override fun previous() {
        val s = _state.value
        // Live streams have no previous item and no restart.
        if (s.current == null || s.current?.live == true) return
        // Restarting at the first item reuses the engine through seekTo and skips load.
        when {
            s.index > 0 -> _state.update { it.copy(index = s.index - 1) }
            s.repeat != Repeat.OFF -> _state.update { it.copy(index = s.queue.lastIndex) }
            else -> return seekTo(0)
        }
        load()
    }

    override fun setShuffle(on: Boolean) {
        _state.update {
            val current = it.current
            when {
                // Setting the same value changes nothing, so the current shuffled order is not
                // redrawn.
                on == it.shuffle -> it
                current == null -> it.copy(shuffle = on)
                // The playing item becomes the head of the new order. Switching off finds it again
                // in the given queue.
                on -> it.copy(shuffle = true, queue = shuffledFrom(given, given.indexOf(current)), index = 0)
                else -> it.copy(shuffle = false, queue = given, index = given.indexOf(current))
            }
        }
    }

    override fun setRepeat(repeat: Repeat) {
        _state.update { it.copy(repeat = repeat) }
    }

    override fun stop() {
        release()
        given = emptyList()
        _state.value = PlayerState()
    }

    /** Starts the current item from its beginning on a fresh engine. */
    private fun load() {
        // Release first, so the old engine's callbacks and the tick stop before a new engine
        // exists.
        release()
        val item = _state.value.current ?: return
        _state.update {
            // The listed length shows until the engine reports its own. buffering stays true until
            // prepared.
            it.copy(playing = false, buffering = true, failed = false, positionMillis = 0L, durationMillis = item.durationMillis)
        }
        val e = android.media.MediaPlayer()
        engine = e
        e.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
        )
        e.setOnPreparedListener {
            prepared = true
            it.start()
            // A live stream has no length; a track's own length wins over the listed one.
            val length = it.duration.toLong().takeIf { d -> d > 0 && !item.live } ?: item.durationMillis
            _state.update { s -> s.copy(playing = true, buffering = false, durationMillis = length) }
            main.post(tick)
        }
        e.setOnInfoListener { _, what, _ ->
            when (what) {
                android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START -> _state.update { it.copy(buffering = true) }
                android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END -> _state.update { it.copy(buffering = false) }
            }
            // Returning false means the info is only observed, not reported as handled.
            false
        }
        e.setOnErrorListener { _, _, _ ->
            fail()
            // Returning true marks the error handled, so the engine does not also call the
            // completion listener.
            true
        }
        e.setOnCompletionListener { completed() }
        try {
            e.setDataSource(app, Uri.parse(item.uri))
            e.prepareAsync()
        } catch (failure: Exception) {
            // A bad URI, an unreadable file or a refused stream: shown as failed, not thrown.
            fail()
        }
    }

    private fun completed() {
        val s = _state.value
        // At the end of the queue with nothing next, the position is pinned to the length, or left
        // as is when the length is unknown.
        when {
            // Repeat ONE replays the same item from the start on a fresh engine.
            s.repeat == Repeat.ONE -> load()
            s.hasNext -> next()
            else -> _state.update { it.copy(playing = false, positionMillis = it.durationMillis ?: it.positionMillis) }
        }
    }

    private fun fail() {
        release()
        // failed stays set until the next load clears it. toggle then reloads, because the engine
        // is gone.
        _state.update { it.copy(playing = false, buffering = false, failed = true) }
    }

    private fun release() {
        // The tick is removed first, so no position update stays scheduled for this engine.
        main.removeCallbacks(tick)
        engine?.release()
        engine = null
        prepared = false
    }

    /** [queue]'s item at [index] first, then the rest in random order. */
    private fun shuffledFrom(queue: List<PlayItem>, index: Int): List<PlayItem> {
        // An index outside the queue, such as -1 from indexOf, pins nothing and shuffles the whole
        // queue.
        val first = queue.getOrNull(index) ?: return queue.shuffled()
        return listOf(first) + queue.filterIndexed { i, _ -> i != index }.shuffled()
    }

    private companion object {
        /** How often the position is published while playing. */
        const val TICK_MILLIS = 500L
    }
}
