package one.gelius.feature.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import one.gelius.core.network.dto.PlaylistDto
import one.gelius.core.network.dto.StationDto
import one.gelius.core.network.dto.TrackDto

/**
 * Owns the Library tab's inputs and state. Playlists and stations kept from
 * an earlier load are shown while the network requests run.
 *
 * Local music is read only once the permission is granted, see [allowLocal].
 */
class LibraryController(
    private val repository: MediaRepository,
    private val local: LocalMusic?,
    private val scope: CoroutineScope,
) {

    private val _state = MutableStateFlow(
        LibraryState(
            playlists = repository.keptPlaylists() ?: emptyList(),
            stations = repository.keptStations() ?: emptyList(),
            sort = repository.keptLocalSort() ?: LocalSort(),
        ),
    )
    val state: StateFlow<LibraryState> = _state.asStateFlow()

    /** The unsorted phone tracks, kept so a sort change needs no second query. */
    private var phoneTracks: List<PlayItem> = emptyList()

    fun load(): Job = scope.launch {
        // Both requests start before either is awaited, so they run together.
        val mine = async { repository.playlists() }
        val stations = async { repository.stations() }
        val loadedMine = mine.await()
        val loadedStations = stations.await()
        _state.update {
            // A failed request keeps the list already shown instead of clearing it.
            val shownMine = loadedMine.getOrNull() ?: it.playlists
            val shownStations = loadedStations.getOrNull() ?: it.stations
            it.copy(
                playlists = shownMine,
                stations = shownStations,
                loaded = true,
                failed = loadedMine.isFailure &&
                    loadedStations.isFailure &&
                    shownMine.isEmpty() &&
                    shownStations.isEmpty(),
            )
        }
        // Local tracks are read after the network lists, so a denied permission only marks the
        // shelf.
        readLocal()
    }

    /** Runs the OS permission prompt and shows the tracks when granted. */
    fun allowLocal(): Job = scope.launch {
        // With no local reader, the shelf stays as it is.
        val provider = local ?: return@launch
        if (provider.request()) readLocal()
    }

    /** Re-sorts the phone tracks; kept for the next visit. */
    fun sortLocal(sort: LocalSort) {
        // Saved before the state update so the choice survives even if tracks are not loaded yet.
        repository.keepLocalSort(sort)
        _state.update {
            it.copy(
                sort = sort,
                local = if (it.local is LocalShelf.Found) {
                    LocalShelf.Found(sortTracks(phoneTracks, sort))
                } else {
                    it.local
                },
            )
        }
    }

    private suspend fun readLocal() {
        val provider = local ?: return
        // Without permission the earlier phoneTracks stay but are not shown.
        if (provider.permitted()) phoneTracks = provider.tracks()
        _state.update {
            it.copy(
                local = if (provider.permitted()) {
                    LocalShelf.Found(sortTracks(phoneTracks, it.sort))
                } else {
                    LocalShelf.NeedsPermission
                },
            )
        }
    }
}

/**
 * Converts whole seconds to milliseconds, so 215 seconds gives 215000 ms.
 */
private const val MILLIS = 1_000L

/** API model to shared row model. */
internal fun StationDto.toItem(): PlayItem = PlayItem(
    id = "station:$id",
    title = name,
    subtitle = genre,
    artworkUrl = logoUrl,
    uri = streamUrl,
    live = true,
)

/**
 * A missing duration stays null rather than becoming zero.
 */
private fun TrackDto.toItem(): PlayItem = PlayItem(
    id = "track:$id",
    title = title,
    subtitle = artist,
    artworkUrl = coverUrl,
    uri = audioUrl,
    durationMillis = durationSeconds?.toLong()?.times(MILLIS),
)

internal fun PlaylistDto.toPlaylist(): Playlist = Playlist(
    id = id,
    title = title,
    subtitle = subtitle,
    coverUrl = coverUrl,
    tracks = tracks.map { it.toItem() },
)

/**
 * Orders the phone tracks by [sort]. ADDED keeps the reader's newest-first order; the other
 * fields sort ascending, and the opposite direction reverses the result.
 */
internal fun sortTracks(tracks: List<PlayItem>, sort: LocalSort): List<PlayItem> {
    val natural = when (sort.field) {
        SortField.ADDED -> tracks
        SortField.TITLE -> tracks.sortedBy { it.title.lowercase() }
        SortField.ARTIST -> tracks.sortedBy { it.subtitle.lowercase() }
        SortField.DURATION -> tracks.sortedBy { it.durationMillis ?: 0L }
    }
    return if (sort.ascending == sort.field.naturalAscending) natural else natural.reversed()
}
