/*
 * Lists the user's tickets from the list controller's state. Loading starts when the screen enters
 * composition, and pull-to-refresh goes to the caller through onReload. The tickets value and the
 * failed flag together decide what is shown: a failure note, a spinner, an empty message or one
 * card per ticket. The file also holds Muted, the small secondary text used across the support
 * screens, and ago, which turns a timestamp into a relative label for ticket cards and message
 * bubbles.
 */
package one.gelius.feature.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusCountBadge
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.RefreshBox

/** The user's tickets, newest first, with a button for a new one. Pulling down calls [onReload]. */
@Composable
fun SupportScreen(
    controller: TicketListController,
    strings: SupportStrings,
    onReload: () -> Unit,
    onBack: () -> Unit,
    onNewTicket: () -> Unit,
    onOpen: (Ticket) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by controller.state.collectAsState()
    // The effect is keyed on the controller, so load runs once per controller instance and runs
    // again only for a new one.
    LaunchedEffect(controller) { controller.load() }
    // The pull wraps the scaffold, whose column is the scrolling child the pull listens to.
    RefreshBox(onRefresh = { onReload() }, modifier = modifier) {
        DetailScaffold(title = strings.title, backLabel = strings.back, onBack = onBack) {
            Muted(strings.subtitle)
            GeliusButton(text = strings.newTicket, onClick = onNewTicket, modifier = Modifier.fillMaxWidth())
            val tickets = state.tickets
            // The order of the checks matters. The failure note shows only while no list has ever
            // arrived, and null without failure means the list is still loading. Once a list
            // exists, the failed flag is no longer checked, so a failed refresh keeps the old list
            // on screen. A tapped card passes its Ticket to onOpen.
            when {
                tickets == null && state.failed -> Muted(strings.loadFailed)
                tickets == null -> Box(Modifier.fillMaxWidth().padding(GeliusTheme.spacing.xLarge), Alignment.Center) {
                    CircularProgressIndicator()
                }
                // The list is smart-cast as non-null here, and an empty list gets a title and body
                // text.
                tickets.isEmpty() -> {
                    Text(strings.emptyTitle, style = MaterialTheme.typography.titleMedium)
                    Muted(strings.emptyBody)
                }
                else -> tickets.forEach { ticket -> TicketCard(ticket, strings, onClick = { onOpen(ticket) }) }
            }
        }
    }
}

@Composable
private fun TicketCard(ticket: Ticket, strings: SupportStrings, onClick: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.tiny)) {
                Text(ticket.subject, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The sender prefix is joined straight onto the last message's text, and the
                // result wraps to at most two lines.
                Text(
                    text = (if (ticket.lastFromStaff) strings.teamPrefix else strings.youPrefix) + ticket.lastMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Empty parts are dropped before joining: a topic "Billing", an empty device
                // label, status "Open" and an empty time from a null timestamp give "Billing ·
                // Open".
                Muted(
                    listOf(strings.topicName(ticket.topic), ticket.deviceLabel, strings.statusName(ticket.status), strings.ago(ticket.lastMessageAt))
                        .filter { it.isNotEmpty() }
                        .joinToString(" · "),
                )
            }
            // The count badge appears only for a positive unread count.
            if (ticket.unread > 0) GeliusCountBadge(count = ticket.unread)
        }
    }
}

@Composable
internal fun Muted(text: String, modifier: Modifier = Modifier) {
    // Secondary text: small body style in the surface-variant colour.
    Text(text, modifier, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** How long ago [atMillis] was: just now, minutes, hours, yesterday, else the date; empty for null. */
internal fun SupportStrings.ago(atMillis: Long?, now: Long = System.currentTimeMillis()): String {
    if (atMillis == null) return ""
    // Whole minutes are taken by integer division, so 59_999 ms gives 0 and reads as just now. A
    // timestamp later than now gives a negative count, which also reads as just now.
    val minutes = (now - atMillis) / 60_000
    return when {
        minutes < 1 -> justNow
        minutes < 60 -> minutesAgo(minutes.toInt())
        // Hours are whole hours rounded down: 150 minutes gives hoursAgo(2).
        minutes < 24 * 60 -> hoursAgo((minutes / 60).toInt())
        // Any age from 24 up to 48 hours reads as yesterday, whatever the calendar day. Older
        // times show a day.month.year date in the device's time zone.
        minutes < 48 * 60 -> yesterday
        else -> DateTimeFormatter.ofPattern("dd.MM.yyyy").format(Instant.ofEpochMilli(atMillis).atZone(ZoneId.systemDefault()))
    }
}
