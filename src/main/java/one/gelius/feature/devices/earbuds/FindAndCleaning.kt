package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusOutlinedButton
import one.gelius.core.designsystem.component.GeliusSection
import one.gelius.core.designsystem.component.GeliusTextButton

private val MAP_HEIGHT = 220.dp

/**
 * Find my earbuds: ring them while connected, and the place where the phone last had them.
 */
@Composable
fun FindPage(
    state: FindState,
    lastSeen: LastSeenState,
    connected: Boolean,
    now: Long,
    strings: EarbudsStrings,
    onRing: () -> Unit,
    onStop: () -> Unit,
    onCaptureLastSeen: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
        GeliusSection {
            Text(strings.findHint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            when (state.phase) {
                FindPhase.IDLE -> GeliusButton(strings.findStart, onRing, enabled = connected)
                FindPhase.STARTING -> GeliusButton(strings.findStarting, {}, loading = true)
                FindPhase.RINGING -> {
                    Text(strings.findRinging, style = MaterialTheme.typography.titleSmall)
                    Text(strings.findAutoStop(state.secondsLeft), style = MaterialTheme.typography.bodySmall)
                    GeliusOutlinedButton(strings.findStop, onStop)
                }
            }
        }
        GeliusBanner(state.message?.let(strings::message))
        GeliusSection(title = strings.lastSeenTitle) {
            Text(strings.lastSeenExplain, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            val fix = lastSeen.fix
            if (fix == null) {
                Text(strings.lastSeenNone, style = MaterialTheme.typography.bodyMedium)
            } else {
                MapFragment(fix, strings.mapDescription, Modifier.fillMaxWidth().height(MAP_HEIGHT))
                Text(
                    listOfNotNull(
                        strings.lastSeenAge(ageOf(now, fix.atMillis)),
                        fix.accuracyMeters?.let { strings.accuracy(it.roundToInt()) },
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
                val uri = LocalUriHandler.current
                GeliusTextButton(strings.openInMaps, onClick = { uri.openUri(fix.mapsUrl()) })
            }
            GeliusTextButton(
                if (lastSeen.refreshing) strings.lastSeenRefreshing else strings.lastSeenRefresh,
                onCaptureLastSeen,
                enabled = connected && !lastSeen.refreshing,
            )
        }
        GeliusBanner(if (lastSeen.unavailable) strings.message(EarbudsMessage.LOCATION_UNAVAILABLE) else null)
    }
}

/** The cleaning routines, one card each; only one plays at a time. */
@Composable
fun CleaningPage(
    state: CleaningState,
    strings: EarbudsStrings,
    onStart: (CleaningKind) -> Unit,
    onStop: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
        Text(strings.cleaningSubtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        GeliusBanner(strings.cleaningWarning, tone = BannerTone.INFO)
        CleaningKind.entries.forEach { kind ->
            val (title, hint) = when (kind) {
                CleaningKind.WATER -> strings.cleaningWater to strings.cleaningWaterHint
                CleaningKind.DUST -> strings.cleaningDust to strings.cleaningDustHint
            }
            GeliusSection(title = title) {
                Text(hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (state.running == kind) {
                    Text(strings.cleaningRunning, style = MaterialTheme.typography.titleSmall)
                    Text(strings.cleaningSecondsLeft(state.secondsLeft), style = MaterialTheme.typography.bodySmall)
                    GeliusOutlinedButton(strings.cleaningStopAction, onStop)
                } else {
                    GeliusButton(strings.cleaningStart, { onStart(kind) }, enabled = state.running == null)
                }
            }
        }
        GeliusBanner(state.message?.let(strings::message))
    }
}
