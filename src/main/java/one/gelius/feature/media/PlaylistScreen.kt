/*
 * Shows one playlist as a scrolling list: a fixed back button, a header item, then one row per
 * track. The player's state flow is collected as Compose state, so each state change recomposes
 * the screen. The screen treats the player as playing this playlist only when the player's source
 * equals the playlist title, and only then can a row be marked as current. The total running time
 * shown in the header is summed from the track lengths. Track rows, the shuffle icon, the round
 * play/pause disc and the glow modifier are the pieces these rows and buttons are built from.
 */
package one.gelius.feature.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme

/** One playlist: its header with play and shuffle, then its tracks; a tap plays from that track. */
@Composable
fun PlaylistScreen(playlist: Playlist, player: MediaPlayer, strings: MediaStrings, onBack: () -> Unit) {
    // The State object itself, not its value, goes to the header item, so the header reads the
    // latest value on its own.
    val state = player.state.collectAsState()
    val gutter = GeliusTheme.spacing.gutter
    val tracks = playlist.tracks
    // Lengths are summed in milliseconds and cut down to whole minutes, and unknown lengths count
    // as zero: tracks of 90_000, 100_000 and null ms give 190_000 / 60_000 = 3 minutes.
    val minutes = (tracks.sumOf { it.durationMillis ?: 0L } / 60_000L).toInt()
    // The match is by title string only, so any player source equal to this title counts as this
    // playlist.
    val mine = state.value.source == playlist.title
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // The back button sits outside the LazyColumn, so it stays in place while the list
        // scrolls.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, strings.back) }
        // The 120dp bottom padding lets the last track scroll that far above the bottom edge.
        LazyColumn(
            Modifier.fillMaxSize().testTag("playlist"),
            contentPadding = PaddingValues(bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header is the list's first item, ahead of every track, so track rows start at
            // list position 1.
            item { with(PlaylistItemContent(gutter, playlist, strings, minutes, player, mine, state)) { Content() } }
            // Each track is keyed by the id of its PlayItem; LazyColumn keys must be unique, so
            // two tracks with one id would break the list. A row is current only when this
            // playlist is the source and its id matches the player's current item. The global
            // playing flag goes to every row, but only the current row uses it.
            items(
                count = tracks.size,
                key = PlaylistItemKey({ _, track -> (track as PlayItem).id }, tracks),
                contentType = PlaylistItemContentType(tracks),
            ) { index ->
                TrackRow(
                    track = tracks[index],
                    current = mine && state.value.current?.id == tracks[index].id,
                    playing = state.value.playing,
                    modifier = Modifier.padding(horizontal = gutter),
                    onClick = PlaylistTrackClick(player, playlist, index),
                )
            }
        }
    }
}

/** A track line: cover, title and artist, and the playing mark on the current one. */
@Composable
internal fun TrackRow(track: PlayItem, current: Boolean, playing: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Because clickable comes before padding, the 4dp vertical padding falls inside the tap area,
    // and the test tag carries the track id for UI tests.
    Row(
        modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp).testTag("track-${track.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        NeonCover(track.title, track.artworkUrl, 48.dp, lettering = false)
        // Weight 1f gives the text column the width left after the 48dp cover and the mark, so a
        // long title ends in an ellipsis instead of pushing the mark out.
        Column(Modifier.weight(1f)) {
            // The title turns cyan on the current track and uses the normal surface colour
            // otherwise.
            Text(
                track.title,
                style = MaterialTheme.typography.titleSmall,
                color = if (current) GeliusSpace.cyan else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle is held to one line with no overflow set, so longer text is clipped.
            Text(
                track.subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
        // Only the current row shows the mark, and the playing flag decides how it looks.
        if (current) NowPlayingMark(playing)
    }
}

/** The shuffle button's icon. */
@Composable
internal fun PlayButtonContent(strings: MediaStrings) {
    Icon(Icons.Outlined.Shuffle, strings.shuffle, tint = GeliusSpace.cyan)
}

/** The round neon play / pause button. */
@Composable
internal fun PlayDisc(
    showPause: Boolean,
    description: String,
    size: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before the background and the click gives a round fill and a round ripple. The
    // description is set on the whole disc, while the inner icon has none, so a screen reader
    // announces the button once.
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(GeliusSpace.action)
            .clickable(onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is half the disc's size, for example 28dp inside a 56dp disc, and it is always
        // white on the action colour.
        Icon(
            if (showPause) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(size / 2),
            tint = Color.White,
        )
    }
}

/** A soft neon halo in [colour] around a cover. */
internal fun Modifier.glow(colour: Color): Modifier =
    shadow(24.dp, RoundedCornerShape(10), clip = false, ambientColor = colour, spotColor = colour)
