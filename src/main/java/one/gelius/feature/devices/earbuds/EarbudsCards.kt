package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.geliusPillShape
import one.gelius.core.designsystem.component.GeliusSection
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.NeonMeter
import one.gelius.core.designsystem.component.geliusTouchTarget
import one.gelius.core.designsystem.component.hudStyle
import one.gelius.feature.devices.LinkState
import one.gelius.protocol.SettingField
import one.gelius.protocol.codec.BatteryLevel

private const val PERCENT = 100f

/** The link state as a small tappable pill: a coloured dot and a word. */
@Composable
fun StatusPill(state: LinkState, strings: EarbudsStrings, onTap: () -> Unit) {
    val (colour, label) = when (state) {
        is LinkState.Connected -> GeliusSpace.success to strings.connected
        LinkState.Connecting -> GeliusSpace.warning to strings.connecting
        is LinkState.Failed -> GeliusSpace.danger to strings.notConnected
    }
    Row(
        modifier = Modifier
            .clip(geliusPillShape)
            .background(GeliusSpace.panel)
            .clickable(onClick = onTap)
            .heightIn(min = geliusTouchTarget)
            .padding(horizontal = GeliusTheme.spacing.medium),
        horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(colour))
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Battery of each bud and of the case. Parts not known show a dash; kept readings say how old
 * they are.
 */
@Composable
fun EarbudsBatterySheet(shown: BatteryShown, now: Long, strings: EarbudsStrings) {
    val battery = shown.battery
    GlassCard(Modifier.fillMaxWidth(), spacing = GeliusTheme.spacing.small) {
        if (battery == null || !battery.isKnown()) {
            Text(strings.batteryWaiting, color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.large)) {
                val headline = battery.headline
                if (headline != null) {
                    BatteryPart(strings.batteryOverall, headline, strings, Modifier.weight(1f))
                } else {
                    BatteryPart(strings.batteryLeft, battery.left, strings, Modifier.weight(1f))
                    BatteryPart(strings.batteryRight, battery.right, strings, Modifier.weight(1f))
                }
                battery.case?.let { BatteryPart(strings.batteryCase, it, strings, Modifier.weight(1f)) }
            }
        }
        shown.keptAtMillis?.let {
            Text(
                strings.batteryLastKnown(strings.lastSeenAge(ageOf(now, it))),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun BatteryPart(label: String, level: BatteryLevel?, strings: EarbudsStrings, modifier: Modifier) {
    val description = strings.batteryDescription(label, level?.percent, level?.charging == true)
    Column(
        modifier.semantics(mergeDescendants = true) { contentDescription = description },
        verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.tiny),
    ) {
        Text(label.uppercase(), style = hudStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            level?.let { strings.percent(it.percent) + if (it.charging) " ⚡" else "" } ?: strings.batteryUnknown,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        NeonMeter((level?.percent ?: 0) / PERCENT, Modifier.fillMaxWidth(), if (level?.charging == true) GeliusSpace.success else GeliusSpace.cyan)
    }
}

/** A titled group of setting rows. */
@Composable
fun ControlGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    GeliusSection(title = title, content = content)
}

/** One choice field: its title, description and a chip per option. */
@Composable
@OptIn(ExperimentalLayoutApi::class)
fun ChoiceRow(
    title: String,
    description: String?,
    options: List<SettingField.Choice.Option>,
    selected: String?,
    editable: Boolean,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
        RowTitle(title, description)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
            options.forEach { option ->
                FilterChip(
                    selected = option.value == selected,
                    onClick = { if (option.value != selected) onSelect(option.value) },
                    label = { Text(option.label) },
                    enabled = editable,
                )
            }
        }
    }
}

/** One on/off field beside its switch. */
@Composable
fun ToggleRow(
    title: String,
    description: String?,
    checked: Boolean,
    editable: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = geliusTouchTarget),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
    ) {
        Column(Modifier.weight(1f)) { RowTitle(title, description) }
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = editable)
    }
}

@Composable
private fun RowTitle(title: String, description: String?) {
    Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
    description?.let {
        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A short notice with a "beta" tag in front. */
@Composable
fun BetaNotice(text: String, betaLabel: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            betaLabel.uppercase(),
            modifier = Modifier
                .clip(geliusPillShape)
                .background(GeliusSpace.violet)
                .padding(horizontal = GeliusTheme.spacing.small, vertical = 2.dp),
            style = hudStyle,
            color = Color.White,
        )
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The ways into the sub-pages. Equalizer and gestures appear once the buds have reported them;
 * the find page stays open without a link, for the place they were last seen.
 */
@Composable
fun EarbudsEntryPoints(
    equalizer: Boolean,
    gestures: Boolean,
    canFind: Boolean,
    strings: EarbudsStrings,
    onOpen: (Page) -> Unit,
) {
    GeliusSection(title = strings.toolsTitle) {
        if (equalizer) EntryRow(strings.equalizerTitle, null) { onOpen(Page.EQUALIZER) }
        if (gestures) EntryRow(strings.gesturesTitle, strings.gesturesSubtitle) { onOpen(Page.GESTURES) }
        EntryRow(strings.findTitle, if (canFind) strings.findSubtitle else strings.lastSeenTitle) { onOpen(Page.FIND) }
        EntryRow(strings.cleaningTitle, strings.cleaningSubtitle) { onOpen(Page.CLEANING) }
    }
}

@Composable
private fun EntryRow(title: String, description: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = geliusTouchTarget).clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) { RowTitle(title, description) }
        Box(Modifier.width(GeliusTheme.spacing.small))
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
