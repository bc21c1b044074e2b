/*
 * Renders a playlist's header as one lazy list item: the cover, title, an optional subtitle, a
 * track count and duration line, and a row with shuffle and play controls. The class holds the
 * playlist, string lookups, a precomputed minute total, the player and an observed player state.
 * Its Content extension can only be called inside a LazyItemScope. The two buttons write to the
 * player, while reads of state.value make the play disc follow playback changes.
 */
package one.gelius.feature.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.component.DecodeText
import one.gelius.core.designsystem.component.hudStyle
import one.gelius.core.designsystem.component.reveal

/**
 * The mine flag decides what the play disc does. When true, the disc toggles the player and can
 * show pause. When false, it always starts this playlist at index 0 and shows play, whatever
 * state.value reports.
 */
internal class PlaylistItemContent(
    private val gutter: Dp,
    private val playlist: Playlist,
    private val strings: MediaStrings,
    private val minutes: Int,
    private val player: MediaPlayer,
    private val mine: Boolean,
    private val state: State<PlayerState>,
) {
    /**
     * Playlist header: cover, title, subtitle, track count and duration, and the
     * shuffle / play controls.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The 12dp spacing goes between the children that are actually emitted, so a skipped
        // subtitle leaves no extra gap.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = gutter).reveal(0),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            NeonCover(
                playlist.title, playlist.coverUrl, 236.dp,
                Modifier.glow(GeliusSpace.magenta),
            )
            DecodeText(
                playlist.title,
                MaterialTheme.typography.headlineMedium,
                brush = GeliusSpace.neon,
                maxLines = 2,
            )
            // isNotBlank also skips subtitles made only of whitespace, not just empty ones.
            if (playlist.subtitle.isNotBlank()) {
                Text(
                    playlist.subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            // The minutes value comes from the constructor and is not derived from the tracks
            // here. Only the track count is read from the list at render time.
            Text(
                "${strings.tracks(playlist.tracks.size)} · ${strings.minutes(minutes)}".uppercase(),
                style = hudStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The shuffle handler returns early on an empty track list, because random() on an
            // empty range throws.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Shuffle: turn shuffle on and start from a random track.
                IconButton(
                    onClick = {
                        if (playlist.tracks.isEmpty()) return@IconButton
                        player.setShuffle(true)
                        player.play(
                            playlist.tracks,
                            playlist.tracks.indices.random(),
                            playlist.title,
                        )
                    },
                ) { PlayButtonContent(strings) }
                // showPause and description test the same condition, so the icon and its spoken
                // label always agree.
                PlayDisc(
                    showPause = mine && state.value.playing,
                    description = if (mine && state.value.playing) {
                        strings.pause
                    } else {
                        strings.play
                    },
                    size = 68.dp,
                    onClick = {
                        if (mine) player.toggle() else player.play(playlist.tracks, 0, playlist.title)
                    },
                    modifier = Modifier.testTag("playlist-play"),
                )
                // Balances the shuffle button so the play disc sits in the middle.
                Spacer(Modifier.size(48.dp))
            }
        }
    }
}
