package one.gelius.feature.media

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.MediaApi
import one.gelius.core.network.dto.PlaylistDto
import one.gelius.core.network.dto.StationDto

/**
 * Stations + playlists over [MediaApi]. Successful fetches are written to [cache], and the kept
 * copies can be read back synchronously.
 */
class MediaRepository(private val api: MediaApi, private val cache: ApiCache? = null) {

    /** Whatever stations were kept last time, or null. Synchronous — no network. */
    fun keptStations(): List<PlayItem>? =
        cache?.read(STATIONS_KEY, stationSerializer)?.value?.map { it.toItem() }

    /**
     * Whatever playlists were kept last time, or null. Synchronous, with no network.
     */
    fun keptPlaylists(): List<Playlist>? =
        cache?.read(PLAYLISTS_KEY, playlistSerializer)?.value?.map { it.toPlaylist() }

    suspend fun stations(): Result<List<PlayItem>> {
        val result = api.stations()
        // The raw DTOs are cached before mapping, so kept copies round-trip through the same
        // serializer. A failed fetch writes nothing and leaves the previous copy readable.
        result.onSuccess { cache?.write(STATIONS_KEY, stationSerializer, it) }
        return result.map { dtos -> dtos.map { it.toItem() } }
    }

    suspend fun playlists(): Result<List<Playlist>> {
        val result = api.playlists()
        result.onSuccess { cache?.write(PLAYLISTS_KEY, playlistSerializer, it) }
        return result.map { dtos -> dtos.map { it.toPlaylist() } }
    }

    /** The on-device library sort the user last picked, or null if they haven't yet. Synchronous. */
    fun keptLocalSort(): LocalSort? {
        val raw = cache?.read(SORT_KEY, String.serializer())?.value ?: return null
        // A value without exactly one colon, or whose field name matches no SortField entry (e.g.
        // after a rename), reads as null rather than failing. Any direction other than "asc" reads
        // as descending.
        val (fieldName, direction) = raw.split(":").takeIf { it.size == 2 } ?: return null
        val field = SortField.entries.firstOrNull { it.name == fieldName } ?: return null
        return LocalSort(field, ascending = direction == ASCENDING)
    }

    /** Remember the sort choice, stored as "FIELD:asc" or "FIELD:desc". */
    fun keepLocalSort(sort: LocalSort) {
        val dir = if (sort.ascending) ASCENDING else "desc"
        cache?.write(SORT_KEY, String.serializer(), "${sort.field.name}:$dir")
    }

    private val stationSerializer = ListSerializer(StationDto.serializer())
    private val playlistSerializer = ListSerializer(PlaylistDto.serializer())

    private companion object {
        const val STATIONS_KEY = "media.stations"
        const val PLAYLISTS_KEY = "media.playlists"
        const val SORT_KEY = "media.localSort"
        const val ASCENDING = "asc"
    }
}
