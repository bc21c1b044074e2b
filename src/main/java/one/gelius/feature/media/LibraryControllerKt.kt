@file:JvmName("LibraryControllerKt")

package one.gelius.feature.media

import one.gelius.core.network.dto.PlaylistDto
import one.gelius.core.network.dto.StationDto
import one.gelius.core.network.dto.TrackDto

/**
 * Converts whole seconds to milliseconds, so 215 seconds gives 215000 ms.
 */
private const val MILLIS = 1_000L

/** API model to shared row model. */
private fun StationDto.toItem(): PlayItem = PlayItem(
    id = "station:$id",
    title = name,
    subtitle = genre,
    coverUrl = logoUrl,
    streamUrl = streamUrl,
    isLive = true,
)

/**
 * A missing duration stays null rather than becoming zero.
 */
private fun TrackDto.toItem(): PlayItem = PlayItem(
    id = "track:$id",
    title = title,
    subtitle = artist,
    coverUrl = coverUrl,
    streamUrl = audioUrl,
    durationMs = durationSeconds?.toLong()?.times(MILLIS),
)

internal fun PlaylistDto.toPlaylist(): Playlist = Playlist(
    id = id,
    title = title,
    subtitle = subtitle,
    coverUrl = coverUrl,
    items = tracks.map { it.toItem() },
)
