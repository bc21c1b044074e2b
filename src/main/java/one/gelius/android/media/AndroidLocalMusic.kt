/*
 * Lists the phone's music through MediaStore once the audio-read permission is granted, and asks
 * for it through the injected prompt when it is missing. request() shows the prompt only when the
 * permission is not yet held, then checks again, so its result reflects the state after the prompt
 * returns. tracks() queries on the IO dispatcher, newest rows first, and turns each row into a
 * PlayItem whose uri is built from the row id. It stops at LIMIT rows, and any failure keeps only
 * the items gathered before it.
 */
package one.gelius.android.media

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import one.gelius.feature.media.LocalMusic
import one.gelius.feature.media.PlayItem

/**
 * Reads the audio stored on the phone through `MediaStore`, so the player can offer
 * an on-device source. Only rows flagged as music are read.
 *
 * @property ask runs the runtime permission prompt when reading audio is not granted
 *   yet.
 */
internal class AndroidLocalMusic(
    context: Context,
    private val ask: suspend (List<String>) -> Unit,
) : LocalMusic {
    private val app = context.applicationContext

    /**
     * Android 13 (TIRAMISU) replaced broad storage reads with per-media-type permissions, so the
     * permission to check depends on the running release.
     */
    private val permission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    override fun permitted(): Boolean =
        ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED

    override suspend fun request(): Boolean {
        if (!permitted()) ask(listOf(permission))
        // The permission is checked again instead of assuming the prompt succeeded, so a denied or
        // dismissed prompt gives false.
        return permitted()
    }

    override suspend fun tracks(): List<PlayItem> =
        withContext(Dispatchers.IO) {
            // Without the permission this returns an empty list rather than prompting; only
            // request() shows the prompt.
            if (!permitted()) return@withContext emptyList()
            val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val columns =
                arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                )
            val found = mutableListOf<PlayItem>()
            // runCatching swallows any exception from the query or cursor, so the result holds
            // whatever rows were added before the failure. A null cursor also gives an empty list.
            runCatching {
                app.contentResolver.query(
                    collection,
                    columns,
                    "${MediaStore.Audio.Media.IS_MUSIC} != 0",
                    null,
                    "${MediaStore.Audio.Media.DATE_ADDED} DESC",
                )?.use { cursor ->
                    val idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                    val titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                    val artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                    val durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                    // moveToNext runs before the size check, so once 500 items are read the cursor
                    // moves one more row but that row is never read.
                    while (cursor.moveToNext() && found.size < LIMIT) {
                        val id = cursor.getLong(idCol)
                        // For id 42 the uri is the audio collection URI with "/42" appended, and
                        // the item id is "local:42".
                        val uri = ContentUris.withAppendedId(collection, id).toString()
                        val rawArtist = cursor.getString(artistCol)
                        // A null or UNKNOWN artist gives an empty subtitle, and a zero or negative
                        // duration becomes null.
                        found +=
                            PlayItem(
                                id = "local:$id",
                                title = cursor.getString(titleCol).orEmpty(),
                                subtitle = rawArtist.takeUnless { it == UNKNOWN }.orEmpty(),
                                artworkUrl = "",
                                uri = uri,
                                durationMillis = cursor.getLong(durationCol).takeIf { it > 0 },
                            )
                    }
                }
            }
            found
        }

    private companion object {
        // Most rows read in one call.
        const val LIMIT = 500

        // Artist value treated as a missing artist.
        const val UNKNOWN = "<unknown>"
    }
}
