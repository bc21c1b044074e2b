/*
 * Builds the scrollable media screen as one lazy column: a header, a featured first playlist, a
 * playlist row, a radio shelf, an empty or failed message and a local shelf, in that order.
 * MediaScreenContent holds the library and player State holders plus callbacks. Its invoke
 * composable reads their current values while building the list, so which sections appear follows
 * the latest LibraryState.
 */
package one.gelius.feature.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.reveal

/**
 * Keeps every dependency of the list in constructor fields, so invoke needs only its scope
 * argument and the remember keys below can reuse these same references.
 */
internal class MediaScreenContent(
    private val bottomInset: Dp,
    private val listState: LazyListState,
    private val gutter: Dp,
    private val strings: MediaStrings,
    private val state: androidx.compose.runtime.State<LibraryState>,
    private val playing: androidx.compose.runtime.State<PlayerState>,
    private val player: MediaPlayer,
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val controller: LibraryController,
) {
    @Composable
    operator fun invoke(refreshBox: BoxScope) {
        // The remember keys are the State holders themselves, not their values, so the content
        // lambda is rebuilt only when a holder or callback is replaced; changed values are picked
        // up when the lambda runs and reads them.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .testTag("media-list"),
            state = listState,
            contentPadding = PaddingValues(top = GeliusTheme.spacing.large, bottom = bottomInset),
            verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.xLarge),
            content = remember(gutter, strings, state, playing, player, onOpenPlaylist, controller) {
                { lazy: LazyListScope ->
                    lazy.item { HeaderItem(gutter, strings) }

                    // firstOrNull yields null for an empty list, which skips the featured item;
                    // with playlists [A, B], A is featured.
                    state.value.playlists.firstOrNull()?.let { featured ->
                        lazy.item {
                            FeaturedPlaylistItem(
                                playlist = featured,
                                strings = strings,
                                player = player,
                                onOpenPlaylist = onOpenPlaylist,
                                gutter = gutter,
                                playing = playing,
                            )
                        }
                    }

                    // Adds the playlist row only when at least one playlist exists, the same
                    // condition under which a featured item appears.
                    if (state.value.playlists.isNotEmpty()) {
                        lazy.item { PlaylistsItem(strings, state, onOpenPlaylist) }
                    }

                    if (state.value.stations.isNotEmpty()) {
                        lazy.item {
                            // Stations are keyed by id, so rows keep their identity when the list
                            // reorders; ids must be unique because lazy lists reject duplicate
                            // keys.
                            Shelf(
                                strings.radio,
                                Modifier.reveal(3),
                                GeliusSpace.magenta,
                                remember(state, strings, playing, player) {
                                    { shelf: LazyListScope ->
                                        shelf.items(state.value.stations, key = { it.id }) { station ->
                                            StationItem(station, strings, state, player, playing)
                                        }
                                    }
                                },
                            )
                        }
                    }

                    // Shown only once loading finished and there is nothing to list
                    if (state.value.loaded && state.value.playlists.isEmpty() && state.value.stations.isEmpty()) {
                        lazy.item {
                            // The failed flag only picks the text: loaded, failed and no entries
                            // shows strings.failed, while loaded, not failed and no entries shows
                            // strings.empty.
                            Quiet(
                                text = if (state.value.failed) strings.failed else strings.empty,
                                modifier = Modifier.padding(horizontal = gutter),
                            )
                        }
                    }

                    // Always called last, with value snapshots instead of State holders, so the
                    // local section follows every other section.
                    localShelf(lazy, state.value, playing.value, player, strings, controller, gutter)
                }
            },
        )
    }
}
