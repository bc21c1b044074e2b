/*
 * Robolectric tests for LibraryController and sortTracks, over a MediaRepository whose Ktor
 * MockEngine serves fixed playlist and station JSON or answers every request with 503. Remote
 * lists go through an ApiCache that controllers built from the same cache share, so a controller
 * made later can show what an earlier one fetched. Phone music is read from Robolectric's
 * MediaStore through AndroidLocalMusic, whose permission callback records each request in `asked`
 * and may grant it. Local tracks appear only after allowLocal; load alone leaves the shelf at
 * NeedsPermission.
 */
package one.gelius.feature.media

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.test.runTest
import one.gelius.android.media.AndroidLocalMusic
import one.gelius.core.network.ApiCache
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.MediaApi
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryResponseCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shared by every repository built with the default argument, so the second controller in the
     * first test sees what the first one fetched.
     */
    private val cache = ApiCache(InMemoryResponseCache())

    private fun repository(cache: ApiCache = this.cache, up: Boolean = true) = mediaRepository(cache, up)

    /**
     * Each permission the phone asks for, in order, so a test can check exactly what was
     * requested.
     */
    private val asked = mutableListOf<String>()

    /**
     * When grant is true the shadow application grants the requested permissions, so the later
     * check passes; when false nothing is granted and access stays denied.
     */
    private fun phone(grant: Boolean) = AndroidLocalMusic(app) { permissions ->
        asked += permissions
        if (grant) shadowOf(app).grantPermissions(*permissions.toTypedArray())
    }

    @Test
    fun libraryLoadsPlaylistsAndStationsAndKeepsThemWhenTheNetworkFails() = runTest {
        // Fills the shared cache from the server while it is up.
        LibraryController(repository(), null, this).load().join()
        // Before any load, this controller's state already holds the cached playlist, though its
        // server now fails every request.
        val kept = LibraryController(repository(up = false), null, this)
        assertEquals("Gelius Neon", kept.state.value.playlists.single().title)
        // Loading against the failing server keeps the cached lists and ends loaded, not failed.
        kept.load().join()
        with(kept.state.value) {
            // The JSON's duration_seconds of 111 becomes 111_000 milliseconds, and the id gets the
            // "track:" prefix.
            assertEquals(PlayItem("track:t1", "Neon Grid", "Sound Lab", "", "https://media.test/1.wav", false, 111_000), playlists[0].tracks[0])
            // A station's genre fills the artist slot, its id gets the "station:" prefix, and it
            // is marked live.
            assertEquals(PlayItem("station:s1", "Neon City FM", "Synthwave", "", "https://media.test/live1", live = true), stations[0])
            assertTrue(loaded)
            assertFalse(failed)
        }
        // A fresh, empty cache and a failing server leave nothing to show, so the state is failed.
        val empty = LibraryController(repository(ApiCache(InMemoryResponseCache()), up = false), null, this)
        empty.load().join()
        assertTrue(empty.state.value.failed)
    }

    /**
     * Three audio rows are inserted; Robolectric gives them ids 1, 2 and 3 in insert order, and
     * their DATE_ADDED values are 10, 20 and 30.
     */
    @Test
    fun phoneMusicAsksForAccessThenListsAndSortsTheTracks() = runTest {
        // Newest first from the phone; the ringtone is not music.
        listOf(
            listOf("A side", "Zed", 90_000L, 1, 10L),
            listOf("b side", "<unknown>", 0L, 1, 20L),
            listOf("Ring", "", 1_000L, 0, 30L),
        ).forEach { (title, artist, duration, music, added) ->
            val row = ContentValues().apply {
                // The row values come from an untyped list, hence the casts.
                put(MediaStore.Audio.Media.TITLE, title as String)
                put(MediaStore.Audio.Media.ARTIST, artist as String)
                put(MediaStore.Audio.Media.DURATION, duration as Long)
                put(MediaStore.Audio.Media.IS_MUSIC, music as Int)
            }
            val uri = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row)!!
            // The store stamps DATE_ADDED itself on insert.
            app.contentResolver.update(uri, ContentValues().apply { put(MediaStore.Audio.Media.DATE_ADDED, added as Long) }, null, null)
        }
        // Access is granted on request, yet load alone does not ask, so the shelf waits for
        // allowLocal.
        val library = LibraryController(repository(), phone(grant = true), this)
        library.load().join()
        assertEquals(LocalShelf.NeedsPermission, library.state.value.local)
        library.allowLocal().join()
        // The ringtone has IS_MUSIC 0 and is left out; DATE_ADDED 20 beats 10, so id 2 comes
        // first.
        val newest = (library.state.value.local as LocalShelf.Found).tracks
        // The "<unknown>" artist becomes an empty string, and a zero duration leaves PlayItem's
        // default in place.
        assertEquals(PlayItem("local:2", "b side", "", "", "content://media/external/audio/media/2"), newest[0])
        assertEquals(listOf("local:2", "local:1"), newest.map { it.id })
        // Sorting by title ascending puts "A side" (id 1) before "b side" (id 2).
        library.sortLocal(LocalSort(SortField.TITLE, ascending = true))
        assertEquals(listOf("local:1", "local:2"), (library.state.value.local as LocalShelf.Found).tracks.map { it.id })
        // A new controller starts with the sort picked on the previous one, so the choice outlives
        // the controller.
        assertEquals(LocalSort(SortField.TITLE, true), LibraryController(repository(), null, this).state.value.sort)
    }

    @Test
    fun refusedAccessLeavesThePhoneShelfAsking() = runTest {
        val library = LibraryController(repository(), phone(grant = false), this)
        library.load().join()
        library.allowLocal().join()
        // The refused request was made once, for READ_MEDIA_AUDIO alone.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), asked)
        assertEquals(LocalShelf.NeedsPermission, library.state.value.local)
    }

    @Test
    fun sortTracksOrdersByEachFieldInBothDirections() {
        // Only id, title, artist and duration matter to sortTracks here.
        fun track(id: String, title: String, artist: String, millis: Long?) = PlayItem(id, title, artist, "", "", durationMillis = millis)
        // As the phone gives them: newest first.
        val tracks = listOf(track("1", "beta", "Cid", 3L), track("2", "Alpha", "abe", null), track("3", "gamma", "Bo", 1L))
        fun order(field: SortField, ascending: Boolean) = sortTracks(tracks, LocalSort(field, ascending)).joinToString("") { it.id }
        // The list is given newest first, so ADDED descending keeps "123" and ascending reverses
        // it.
        assertEquals("123", order(SortField.ADDED, false))
        assertEquals("321", order(SortField.ADDED, true))
        // Alpha, beta, gamma.
        assertEquals("213", order(SortField.TITLE, true))
        assertEquals("312", order(SortField.TITLE, false))
        // abe, Bo, Cid: case is ignored, since a plain string comparison would put every capital
        // first and give "312".
        assertEquals("231", order(SortField.ARTIST, true))
        assertEquals("132", order(SortField.ARTIST, false))
        // The track with no duration (2) comes before 1 ms (3) and 3 ms (1) ascending, and last
        // descending.
        assertEquals("231", order(SortField.DURATION, true))
        assertEquals("132", order(SortField.DURATION, false))
    }

}

/** The media API as the app builds it, over a mock server that is [up] or failing. */
internal fun mediaRepository(cache: ApiCache, up: Boolean = true) = MediaRepository(
    MediaApi(
        createHttpClient(
            MockEngine { request ->
                val body = if (request.url.encodedPath.endsWith("/stations")) STATIONS else PLAYLISTS
                // A path ending in /stations gets STATIONS and every other path gets PLAYLISTS;
                // while down, every request gets 503.
                if (up) respond(body, headers = headersOf(HttpHeaders.ContentType, "application/json"))
                else respondError(HttpStatusCode.ServiceUnavailable)
            },
            ApiConfig("api.test"),
        ),
    ),
    cache,
)

/**
 * Keys are snake_case, and the duration is given in seconds.
 */
private const val PLAYLISTS = """[{"id":"pl1","title":"Gelius Neon","subtitle":"Synthwave","cover_url":"","tracks":[
    {"id":"t1","title":"Neon Grid","artist":"Sound Lab","cover_url":"","audio_url":"https://media.test/1.wav","duration_seconds":111}]}]"""
/**
 * One station, decoded as the live item asserted in the first test.
 */
private const val STATIONS = """[{"id":"s1","name":"Neon City FM","stream_url":"https://media.test/live1","logo_url":"","genre":"Synthwave"}]"""
