/*
 * Shows a device link's connection status and its recorded traffic, either as an inline card or as
 * a dialog. Both composables collect the link's state and traffic flows, map each LinkState
 * variant to an indicator and a DeviceStrings message, and offer retry, which calls link.retry,
 * only for failures whose reason is not NeedsVendorSdk. The traffic lines are joined with newlines
 * into selectable text, capped at LOG_HEIGHT and scrolled within that cap. The card hides the log
 * behind a local toggle, while the dialog always shows it and can copy it to the clipboard.
 */
package one.gelius.feature.devices

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.GlassCard

/**
 * Shared height cap for the traffic log in the card and the dialog, so a long log scrolls inside
 * this bound instead of growing the layout.
 */
private val LOG_HEIGHT = 280.dp

@Composable
fun LinkStatusCard(
    link: DeviceLink,
    strings: DeviceStrings,
    modifier: Modifier = Modifier,
) {
    // Collected state drives both the status row and whether retry appears, and the card
    // recomposes on each new state the link emits.
    val state by link.state.collectAsStateCompat()
    val traffic by link.traffic.collectAsStateCompat()
    // Remembered per composition, so the log starts hidden and goes back to hidden if the card
    // leaves composition and returns.
    var showLog by remember { mutableStateOf(false) }
    val spacing = GeliusTheme.spacing

    GlassCard(
        modifier = modifier.fillMaxWidth(),
        padding = spacing.large,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(spacing.small),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.medium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Binding the subject to current lets each branch read variant fields such as
                // firmware or reason through a smart cast.
                when (val current = state) {
                    LinkState.Connecting -> {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        Text(strings.linkConnecting, style = MaterialTheme.typography.bodyMedium)
                    }

                    is LinkState.Connected -> {
                        Dot(GeliusSpace.success)
                        Text(strings.linkConnected(current.firmware), style = MaterialTheme.typography.bodyMedium)
                    }

                    is LinkState.Failed -> {
                        // Only the failure text takes weight(1f), so a long reason wraps within
                        // the row instead of pushing past the card edge.
                        Dot(MaterialTheme.colorScheme.error)
                        Text(
                            strings.linkFailure(current.reason),
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // No retry is offered when the failure needs the vendor SDK.
            val failed = state as? LinkState.Failed
            // The safe cast yields null for Connecting and Connected, so retry is shown only for
            // the failure reasons that are allowed.
            if (failed != null && failed.reason !is LinkFailure.NeedsVendorSdk) {
                GeliusTextButton(strings.linkRetry, link::retry)
            }

            // The label always names the action the next tap will perform.
            val toggleLabel = if (showLog) strings.hideDiagnostics else strings.showDiagnostics
            GeliusTextButton(toggleLabel, onClick = { showLog = !showLog })

            // The log animates in and out instead of appearing abruptly, and its contents are
            // rebuilt from traffic on every change while visible.
            AnimatedVisibility(visible = showLog) {
                Column(verticalArrangement = Arrangement.spacedBy(spacing.small)) {
                    Text(
                        strings.diagnosticsHint,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    SelectionContainer {
                        // An empty traffic list produces empty text, leaving only the hint visible
                        // above it.
                        Text(
                            traffic.joinToString("\n"),
                            modifier = Modifier.heightIn(max = LOG_HEIGHT).verticalScroll(rememberScrollState()),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The clip comes before the background, so the fill is drawn as a 10dp circle rather than a
 * square.
 */
@Composable
private fun Dot(color: Color) {
    Box(
        Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(color),
    )
}

/**
 * Modal form of the card. onDismiss runs both for an outside tap and for the Close button, so the
 * caller must stop showing the dialog in that callback.
 */
@Composable
fun DiagnosticsDialog(
    link: DeviceLink,
    strings: DeviceStrings,
    onDismiss: () -> Unit,
) {
    val state by link.state.collectAsStateCompat()
    val traffic by link.traffic.collectAsStateCompat()
    val spacing = GeliusTheme.spacing
    // Recomputed on each recomposition, so the retry button appears or disappears as the link
    // state changes while the dialog is open.
    val failed = state as? LinkState.Failed
    val clipboard = LocalClipboardManager.current
    // Once set, copied stays true until the dialog leaves composition, and nothing in this code
    // resets it.
    var copied by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(strings.earbuds.close)
            }
        },
        dismissButton = {
            Row {
                TextButton(
                    onClick = {
                        clipboard.setText(AnnotatedString(traffic.joinToString("\n")))
                        copied = true
                    },
                ) {
                    Text(if (copied) strings.diagnosticsCopied else strings.diagnosticsCopy)
                }
                // No retry is offered when the failure needs the vendor SDK.
                if (failed != null && failed.reason !is LinkFailure.NeedsVendorSdk) {
                    TextButton(onClick = link::retry) {
                        Text(strings.linkRetry)
                    }
                }
            }
        },
        title = { Text(strings.earbuds.diagnostics) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
                Text(
                    when (val current = state) {
                        LinkState.Connecting -> strings.linkConnecting
                        is LinkState.Connected -> strings.linkConnected(current.firmware)
                        is LinkState.Failed -> strings.linkFailure(current.reason)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    strings.diagnosticsHint,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Selection lets the user copy part of the log by hand, while the copy button
                // copies all of it.
                SelectionContainer {
                    Text(
                        traffic.joinToString("\n"),
                        modifier = Modifier.heightIn(max = LOG_HEIGHT).verticalScroll(rememberScrollState()),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}
