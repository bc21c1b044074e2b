/*
 * Compose UI tests under Robolectric that drive PlaylistScreen, MiniPlayer, MediaScreen and
 * PlayerScreen with a real AndroidMediaPlayer and then read the player's state. Nodes are found by
 * test tags and by the Ukrainian content descriptions in ukrainianMediaStrings. The rule chain
 * registers ComponentActivity and sets a ShadowMediaPlayer info provider before the compose rule
 * starts its host activity. The library test loads over the same mock media server as LibraryTest.
 */
package one.gelius.feature.media

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import one.gelius.android.AndroidMediaPlayer
import kotlinx.coroutines.MainScope
import one.gelius.core.network.ApiCache
import one.gelius.core.storage.InMemoryResponseCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MediaScreensTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Not a rule itself; it is wrapped into the chain below so the setup step runs before it.
     */
    private val compose = createComposeRule()

    // The compose rule's host activity, which the app's manifest does not declare.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Without this entry the compose rule could not launch its host activity.
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            // Each data source reports a 60_000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        }
    }).around(compose)

    @Test
    fun aTappedTrackPlaysFromThePlaylistAndTheMiniPlayerPausesIt() {
        // Three one-minute tracks with ids track:t1 to track:t3.
        val tracks = (1..3).map { PlayItem("track:t$it", "Track $it", "Sound Lab", "", "https://media.test/$it.wav", durationMillis = 60_000) }
        val playlist = Playlist("pl1", "Gelius Neon", "Synthwave", "", tracks)
        val player = AndroidMediaPlayer(context)
        compose.setContent {
            Column {
                MiniPlayer(player, ukrainianMediaStrings, onOpen = {})
                PlaylistScreen(playlist, player, ukrainianMediaStrings, onBack = {})
            }
        }
        // The playlist is lazy, so the row is scrolled into view before it is tapped.
        compose.onNodeWithTag("playlist").performScrollToNode(hasTestTag("track-track:t2"))
        compose.onNodeWithTag("track-track:t2").performClick()
        // Lets the player's posted main-thread work finish before its state is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the second track queues the whole playlist at index 1, with the playlist title
        // as the source, and starts playback.
        assertEquals(listOf(tracks, 1, "Gelius Neon", true), player.state.value.run { listOf(queue, index, source, playing) })
        // The pause description is limited to nodes inside the mini-player, so only its button
        // matches.
        compose.onNode(hasContentDescription(ukrainianMediaStrings.pause) and hasAnyAncestor(hasTestTag("mini-player"))).performClick()
        assertFalse(player.state.value.playing)
    }

    @Test
    fun shuffleOnAnEmptyPlaylistPlaysNothing() {
        val player = AndroidMediaPlayer(context)
        compose.setContent { PlaylistScreen(Playlist("pl0", "Empty", "", "", emptyList()), player, ukrainianMediaStrings, onBack = {}) }
        compose.onNodeWithContentDescription(ukrainianMediaStrings.shuffle).performClick()
        // Shuffle with no tracks leaves the player with no current item.
        assertEquals(null, player.state.value.current)
    }

    @Test
    fun theLibraryShowsItsListsAndATappedStationPlaysLive() {
        // MainScope runs the load on the main thread, which the compose rule idles.
        val library = LibraryController(mediaRepository(ApiCache(InMemoryResponseCache())), null, MainScope())
        val player = AndroidMediaPlayer(context)
        compose.setContent { MediaScreen(library, player, ukrainianMediaStrings, onOpenPlaylist = {}, rememberLazyListState()) }
        // The load is asynchronous, so the screen waits until it reports loaded.
        compose.waitUntil { library.state.value.loaded }
        compose.onNodeWithTag("featured").assertExists()
        compose.onNodeWithTag("media-list").performScrollToNode(hasTestTag("station-station:s1"))
        compose.onNodeWithTag("station-station:s1").performClick()
        // The tapped station plays as a live item with the radio source label.
        assertEquals(listOf(true, ukrainianMediaStrings.radioSource), player.state.value.run { listOf(current?.live, source) })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun thePlayerScreenSkipsRepeatsAndShuffles() {
        val player = AndroidMediaPlayer(context)
        // Starts playback at the first of three tracks, with source "Mix".
        player.play((1..3).map { PlayItem("$it", "Track $it", "", "", "https://media.test/$it.wav") }, 0, "Mix")
        compose.setContent { PlayerScreen(player, ukrainianMediaStrings, onBack = {}) }
        compose.onNodeWithContentDescription(ukrainianMediaStrings.next).performClick()
        compose.onNodeWithContentDescription(ukrainianMediaStrings.repeat).performClick()
        compose.onNodeWithContentDescription(ukrainianMediaStrings.shuffle).performClick()
        // One tap on next moves to track "2", one tap on repeat gives Repeat.ALL, and shuffle
        // turns on.
        assertEquals(listOf("2", Repeat.ALL, true), player.state.value.run { listOf(current?.id, repeat, shuffle) })
    }
}
