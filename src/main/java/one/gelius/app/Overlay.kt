/*
 * The overlay routes form a closed set that callers can match exhaustively. Most routes are
 * singletons; a few carry what their screen needs, such as a playlist, gadget or ticket id.
 */
package one.gelius.app

import one.gelius.feature.devices.Gadget
import one.gelius.feature.media.Playlist

/** Full-screen route opened above the tabs. */
sealed interface Overlay {
    data object None : Overlay
    data object Add : Overlay
    data class PlaylistOpen(val playlist: Playlist) : Overlay
    /**
     * The route it was opened from can be any Overlay, even another Player.
     */
    data class Player(val from: Overlay) : Overlay
    data class Control(val gadget: Gadget) : Overlay
    data object Translator : Overlay
    data object Bonuses : Overlay
    data object Assistant : Overlay
    data object Subscriptions : Overlay
    data object PromoCodes : Overlay
    data object Support : Overlay
    data object Warranty : Overlay
    data object NewTicket : Overlay
    data class Thread(val ticketId: String) : Overlay
}
