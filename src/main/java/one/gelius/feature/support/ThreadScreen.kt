/*
 * Shows one ticket's thread from the thread controller's state, with a composer whose draft is
 * kept on the screen. Loading starts when the screen enters composition. The controller decides
 * through canWrite whether the composer and the close button appear, or a closed notice with a
 * button that starts a new ticket. Tapping the error banner dismisses it, and tapping a failed
 * message asks the controller to retry that message by id. Closing goes through a confirmation
 * dialog kept in local state.
 */
package one.gelius.feature.support

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.RefreshBox

/**
 * One ticket's thread with a composer. A closed ticket shows a notice and offers a new ticket
 * through [onSplit]. Pulling down calls [onReload].
 */
@Composable
fun ThreadScreen(
    controller: ThreadController,
    strings: SupportStrings,
    onReload: () -> Unit,
    onBack: () -> Unit,
    onSplit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by controller.state.collectAsState()
    // The effect is keyed on the controller, so load runs once per controller instance; refreshing
    // goes through onReload.
    LaunchedEffect(controller) { controller.load() }
    // The draft survives configuration changes through rememberSaveable. The dialog flag uses
    // plain remember, so an open dialog does not survive them.
    var draft by rememberSaveable { mutableStateOf("") }
    var confirming by remember { mutableStateOf(false) }
    val ticket = state.ticket
    RefreshBox(onRefresh = { onReload() }, modifier = modifier) {
        // Until the ticket has loaded, the title falls back to the generic support title.
        DetailScaffold(title = ticket?.subject ?: strings.title, backLabel = strings.back, onBack = onBack) {
            // The message is mapped to text through strings.message; a tap on the banner calls
            // dismissMessage.
            GeliusBanner(
                text = state.message?.let(strings::message),
                modifier = Modifier.clickable(onClick = controller::dismissMessage),
                tone = BannerTone.ERROR,
            )
            when {
                // The checks run in the same order as on the ticket list. Failure text shows only
                // while no ticket has loaded, otherwise a spinner shows until it has.
                ticket == null && state.failed -> Muted(strings.loadFailed)
                ticket == null -> Box(Modifier.fillMaxWidth().padding(GeliusTheme.spacing.xLarge), Alignment.Center) {
                    CircularProgressIndicator()
                }
                else -> {
                    Muted(strings.topicName(ticket.topic) + " · " + strings.statusName(ticket.status))
                    // Bubbles come from state.messages, not from the ticket. Each bubble's retry
                    // callback is tied to its own message id.
                    state.messages.forEach { message -> Bubble(message, strings, onRetry = { controller.retry(message.id) }) }
                    if (state.canWrite) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
                            OutlinedTextField(
                                value = draft,
                                onValueChange = { draft = it },
                                modifier = Modifier.weight(1f),
                                placeholder = { Text(strings.composerHint) },
                                maxLines = 5,
                            )
                            // The draft is passed as typed and cleared at once, whatever the
                            // send's outcome. The button stays disabled while the draft is blank
                            // or only whitespace.
                            GeliusButton(
                                text = strings.send,
                                onClick = { controller.send(draft); draft = "" },
                                enabled = draft.isNotBlank(),
                                compact = true,
                            )
                        }
                        // This button only opens the confirmation dialog, and it stays disabled
                        // while a close is running.
                        GeliusTextButton(text = strings.closeConversation, onClick = { confirming = true }, enabled = !state.closing)
                    } else {
                        Muted(strings.closedNotice)
                        GeliusButton(text = strings.newTicket, onClick = onSplit, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
    // The dialog sits outside the refresh box, so it shows on top whatever the thread's load
    // state. Confirming hides the dialog first and then calls close; dismissing or cancelling only
    // hides it.
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text(strings.closeTitle) },
            text = { Text(strings.closeBody) },
            confirmButton = { TextButton(onClick = { confirming = false; controller.close() }) { Text(strings.closeConfirm) } },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text(strings.cancel) } },
        )
    }
}

/** Staff messages sit on the left under the team's name, the user's on the right. */
@Composable
private fun Bubble(message: ChatMessage, strings: SupportStrings, onRetry: () -> Unit) {
    // Only failed messages react to taps, which start a retry.
    val failed = message.delivery == Delivery.FAILED
    // Staff messages line up at the start, the user's at the end.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(enabled = failed, onClick = onRetry),
        horizontalAlignment = if (message.fromStaff) Alignment.Start else Alignment.End,
    ) {
        if (message.fromStaff) Muted(strings.teamLabel)
        // Each bubble takes 85% of the width, and the user's own bubbles use the solid card style.
        GlassCard(modifier = Modifier.fillMaxWidth(BUBBLE_WIDTH), solid = !message.fromStaff) {
            Text(message.body, style = MaterialTheme.typography.bodyMedium)
        }
        // The footer shows the time ago for sent messages, which is empty when createdAt is null,
        // a label while sending, and an error-coloured note when sending failed.
        when (message.delivery) {
            Delivery.SENT -> Muted(strings.ago(message.createdAt))
            Delivery.SENDING -> Muted(strings.sendingLabel)
            Delivery.FAILED -> Text(strings.notSent, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Fraction of the row's width taken by a bubble.
 */
private const val BUBBLE_WIDTH = 0.85f
