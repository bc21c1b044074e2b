package one.gelius.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.component.GeliusOutlinedButton
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.OrbitHero
import one.gelius.core.designsystem.component.PulseDot
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.Gadget
import one.gelius.feature.devices.isConnected

/** Height of the device reactor, and of the spinner that holds its place while loading. */
internal val REACTOR_HEIGHT = 380.dp

private const val POWER_MILLIS = 600

/**
 * My devices on Home, one card per page in the given order. A gadget's sphere is awake while it
 * is connected and falls asleep when it is known to be offline; while the connection is unknown
 * every sphere stays awake and no status is shown.
 */
@Composable
internal fun DeviceReactor(
    gadgets: List<Gadget>,
    connected: Set<String>,
    connectionKnown: Boolean,
    strings: ShellStrings,
    deviceStrings: DeviceStrings,
    onOpenDevice: (Gadget) -> Unit,
) {
    val pager = rememberPagerState { gadgets.size }
    HorizontalPager(
        pager,
        Modifier.fillMaxWidth().height(REACTOR_HEIGHT),
        pageSpacing = 12.dp,
        key = { gadgets[it].id },
    ) { index ->
        val gadget = gadgets[index]
        val online = isConnected(gadget, connected)
        val power = animateFloatAsState(if (online || !connectionKnown) 1f else 0f, tween(POWER_MILLIS), label = "power")
        GlassCard(Modifier.fillMaxSize(), padding = 16.dp, spacing = 8.dp) {
            Box(Modifier.fillMaxWidth().weight(1f)) {
                OrbitHero(Modifier.fillMaxSize(), power.value, deviceCardOrbitHero(gadget, power))
                if (gadgets.size > 1) {
                    Text(
                        strings.deviceOf(index, gadgets.size),
                        Modifier.align(Alignment.TopEnd),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Text(gadget.displayName, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (online) PulseDot(GeliusSpace.success)
                val status = when {
                    !connectionKnown -> null
                    online -> strings.connectedNow
                    else -> "${strings.deviceOffline} · ${strings.deviceOfflineHint}"
                }
                val line = listOfNotNull(status, gadget.batteryPercent?.let { deviceStrings.battery(it) }).joinToString(" · ")
                Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            GeliusOutlinedButton(strings.manageDevice, { onOpenDevice(gadget) }, Modifier.fillMaxWidth(), compact = true, trailingArrow = true)
        }
    }
}
