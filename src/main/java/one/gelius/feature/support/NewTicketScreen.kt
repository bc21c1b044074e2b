/*
 * Form for opening a support ticket. The controller owns all form data: each input reads its value
 * from the controller's state and writes back through a setter. Submitting calls the controller.
 * When the state later holds a created ticket id, an effect hands that id to onCreated. While a
 * submit is running, every choice and field is disabled. The submit button's availability comes
 * only from the state's canSubmit flag.
 */
package one.gelius.feature.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusTextField
import one.gelius.core.designsystem.component.GlassCard

/**
 * The new-ticket form: topic, optionally one of [devices], subject and message. Once the ticket
 * exists, [onCreated] gets its id.
 */
@Composable
fun NewTicketScreen(
    controller: NewTicketController,
    devices: List<SupportDevice>,
    strings: SupportStrings,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The state is read through a delegate, so each emission recomposes the whole form.
    val state by controller.state.collectAsState()
    // The effect is keyed on the created id and restarts when it changes from null to a value. The
    // first run, with null, does nothing.
    LaunchedEffect(state.createdTicketId) { state.createdTicketId?.let(onCreated) }
    // This flag locks topics, devices and both text fields for the length of a submit.
    val enabled = !state.submitting
    DetailScaffold(title = strings.newTicket, backLabel = strings.back, onBack = onBack, modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
            Text(strings.topicPrompt, style = MaterialTheme.typography.titleMedium)
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                // There is one radio row per SupportTopic entry, in declaration order. Each row
                // shows the topic's name and hint and is selected when it equals the state's
                // topic.
                SupportTopic.entries.forEach { topic ->
                    Choice(strings.topicName(topic), strings.topicHint(topic), state.topic == topic, enabled) { controller.setTopic(topic) }
                }
            }
            // Without devices on the account there is nothing to choose, so the question is left out.
            if (devices.isNotEmpty()) {
                Text(strings.devicePrompt, style = MaterialTheme.typography.titleMedium)
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    // A "no device" row comes first and is selected whenever deviceId is null. If
                    // the state holds an id that matches none of the given devices, no row is
                    // selected.
                    Choice(strings.noDevice, null, state.deviceId == null, enabled) { controller.setDevice(null) }
                    devices.forEach { device ->
                        Choice(device.label, null, state.deviceId == device.id, enabled) { controller.setDevice(device.id) }
                    }
                }
            }
            // The subject uses the design-system field, while the message uses a plain outlined
            // field so it can open at four lines.
            GeliusTextField(value = state.subject, onValueChange = controller::setSubject, label = strings.subjectLabel, enabled = enabled)
            OutlinedTextField(
                value = state.message,
                onValueChange = controller::setMessage,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                label = { Text(strings.messageLabel) },
                minLines = 4,
            )
            // The error, if any, is turned into text through strings.message. With no error, null
            // text is passed.
            GeliusBanner(text = state.error?.let(strings::message), tone = BannerTone.ERROR)
            // The button ignores the enabled flag and relies on canSubmit; loading shows progress
            // while submitting is true.
            GeliusButton(
                text = strings.submit,
                onClick = controller::submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canSubmit,
                loading = state.submitting,
            )
        }
    }
}

/**
 * The whole row is one selectable item with the radio-button role. The inner RadioButton has no
 * onClick, so a tap is handled once, by the row, and accessibility sees a single radio.
 */
@Composable
private fun Choice(title: String, hint: String?, selected: Boolean, enabled: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().selectable(selected, enabled, Role.RadioButton, onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            // Only topic rows pass a hint; device rows pass null and show just their title.
            if (hint != null) Muted(hint)
        }
    }
}
