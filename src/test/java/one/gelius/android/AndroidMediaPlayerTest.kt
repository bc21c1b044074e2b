/*
 * Robolectric tests of AndroidMediaPlayer against ShadowMediaPlayer. Every media source reports 60
 * s and prepares without delay. Simulated time advances only when the main looper is idled, which
 * lets each test check the state before and after preparing or playing. The tests cover playback
 * controls and moving on at a track's end, queue edges under repeat and shuffle, and failures both
 * while setting a source and during playback.
 */
package one.gelius.android

import android.content.Context
import android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import java.time.Duration
import one.gelius.feature.media.PlayItem
import one.gelius.feature.media.Repeat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AndroidMediaPlayerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val player = AndroidMediaPlayer(context)
    private val queue = listOf(
        PlayItem("1", "One", "", "", "https://media.test/1.mp3"),
        PlayItem("2", "Two", "", "", "https://media.test/2.mp3"),
        PlayItem("3", "Three", "", "", "content://media/external/audio/media/3"),
    )
    private val state get() = player.state.value

    /**
     * Runs before each test, so every data source reports a 60_000 ms length and a prepare delay
     * of 0.
     */
    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }

    /**
     * Advances the main looper's clock by the given milliseconds and runs the tasks that fall due,
     * which drives the shadow player.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun playsPausesSeeksSkipsAndStops() {
        player.play(queue, 1, "Mix")
        // The state shows buffering until the looper runs the queued prepare.
        assertTrue(state.buffering)
        idle()
        assertEquals(listOf(true, false, 60_000L, "Mix"), listOf(state.playing, state.buffering, state.durationMillis, state.source))
        player.toggle()
        assertFalse(state.playing)
        player.toggle()
        player.seekTo(59_000)
        // Seeking to 59_000 and then running 600 ms leaves the position at or past 59_000. The
        // next 2_000 ms pass the 60_000 ms end, so the player moves on to the next track.
        idle(600)
        assertTrue(state.positionMillis >= 59_000)
        // The track ends: the content:// track after it plays.
        idle(2_000)
        assertEquals(listOf(2, true), listOf(state.index, state.playing))
        // Going back from index 2 gives the track with id "2" at index 1.
        player.previous()
        idle()
        assertEquals("2", state.current?.id)
        player.stop()
        assertNull(state.current)
    }

    @Test
    fun nextAndPreviousAtTheEndsFollowRepeatAndShuffle() {
        player.play(queue, 2, "Mix")
        // From the last index, with no repeat set, next stays on index 2. Under Repeat.ALL, next
        // wraps to 0 and previous wraps back to 2.
        player.next()
        assertEquals(2, state.index)
        player.setRepeat(Repeat.ALL)
        player.next()
        assertEquals(0, state.index)
        player.previous()
        assertEquals(2, state.index)
        // Turning shuffle on moves the current track "3" to index 0 and keeps the same set of
        // items. Turning it off restores the original order with index 2.
        player.setShuffle(true)
        assertEquals(listOf(0, "3"), listOf(state.index, state.current?.id))
        assertEquals(queue.toSet(), state.queue.toSet())
        player.setShuffle(false)
        assertEquals(listOf(queue, 2), listOf(state.queue, state.index))
        // With two live items, next followed by previous ends on index 0.
        player.play(listOf(queue[0].copy(live = true), queue[1].copy(live = true)), 0, "Radio")
        player.next()
        player.previous()
        assertEquals(0, state.index)
        player.setRepeat(Repeat.OFF)
        player.play(queue, 0, "Mix")
        // With repeat off, previous at index 0 stays at 0.
        player.previous()
        assertEquals(0, state.index)
    }

    @Test
    fun aFailedStreamIsReportedInTheState() {
        // Setting the first track's source now throws an IOException, so play reports failed, not
        // playing and not buffering at once, with no idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(queue[0].uri)), IOException("refused"))
        player.play(queue, 0, "Radio")
        assertEquals(listOf(true, false, false), listOf(state.failed, state.playing, state.buffering))
        val engines = mutableListOf<ShadowMediaPlayer>()
        // The create listener collects every engine made from here on; single() checks that the
        // next play makes exactly one.
        ShadowMediaPlayer.setCreateListener { _, shadow -> engines += shadow }
        player.play(queue, 1, "Radio")
        idle()
        assertFalse(state.failed)
        // An error raised on that engine during playback sets failed and stops playing.
        engines.single().invokeErrorListener(MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(listOf(true, false), listOf(state.failed, state.playing))
    }
}
