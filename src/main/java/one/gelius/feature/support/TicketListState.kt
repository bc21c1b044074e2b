package one.gelius.feature.support

/**
 * [tickets] is null until the page has ever resolved, so an empty account
 * and a request that is still in flight are not the same screen.
 */
public data class TicketListState(
    val tickets: List<Ticket>? = null,
    val loading: Boolean = false,
    val failed: Boolean = false,
) {
    /** Unread messages summed over all tickets. */
    val unread: Int get() = tickets.orEmpty().sumOf { it.unread }
}
