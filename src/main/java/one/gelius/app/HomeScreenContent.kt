/*
 * Builds the scrollable home screen as a single vertical column: a header, a devices section, a
 * modules section, a wallet section and a news slider, in that order. HomeScreenContent keeps no
 * state of its own. It reads the `value` of each State it was given during composition, so changes
 * to device, wallet, warranty or news state recompose the parts that read them. Navigation happens
 * only through the callback lambdas passed to the constructor. Content is a BoxScope extension, so
 * it can only be called inside a Box.
 */
package one.gelius.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusSpacing
import one.gelius.core.designsystem.component.HudLabel
import one.gelius.core.designsystem.component.reveal
import one.gelius.feature.assistant.AssistantStrings
import one.gelius.feature.devices.DeviceListState
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.Gadget
import one.gelius.feature.devices.WarrantyUiState
import one.gelius.feature.home.HomeStrings
import one.gelius.feature.home.HomeWidgets
import one.gelius.feature.home.NewsSlider
import one.gelius.feature.home.NewsState
import one.gelius.feature.home.WalletState
import one.gelius.feature.translate.TranslatorStrings

/**
 * Holds the strings, state holders and callbacks that Content reads. The nullable assistant and
 * translator strings are handed to Modules unchanged.
 */
internal class HomeScreenContent(
    private val spacing: GeliusSpacing,
    private val userName: String,
    private val strings: ShellStrings,
    private val onAddDevice: () -> Unit,
    private val homeStrings: HomeStrings,
    private val deviceState: State<DeviceListState>,
    private val gadgets: List<Gadget>,
    private val deviceStrings: DeviceStrings,
    private val onOpenDevice: (Gadget) -> Unit,
    private val connectedState: MutableState<Set<String>>,
    private val connectionKnownState: MutableState<Boolean>,
    private val assistantStrings: AssistantStrings?,
    private val onOpenAssistant: () -> Unit,
    private val translatorStrings: TranslatorStrings?,
    private val onOpenTranslator: () -> Unit,
    private val onOpenBonuses: () -> Unit,
    private val onOpenPromoCodes: () -> Unit,
    private val onOpenWarranty: () -> Unit,
    private val onOpenSubscriptions: () -> Unit,
    private val walletState: State<WalletState>,
    private val warrantyState: State<WarrantyUiState>,
    private val newsState: State<NewsState>
) {
    @Composable
    fun BoxScope.Content() {
        // statusBarsPadding comes before verticalScroll, so the inset is applied outside the
        // scrolling area. The gutter padding comes after it, so it is applied to the scrolled
        // content.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.gutter),
            verticalArrangement = Arrangement.spacedBy(spacing.xLarge)
        ) {
            // The add-device action is passed only when the list is loaded and not empty, and null
            // otherwise. In the empty case, EmptyHome receives onAddDevice instead.
            HudHeader(
                userName, strings,
                if (deviceState.value.loaded && !deviceState.value.isEmpty) onAddDevice else null,
                Modifier.reveal(0)
            )
            Column(
                modifier = Modifier.reveal(1),
                verticalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                // The spinner shows whenever loading is true or loaded is false. For example, a
                // state with loaded = true and loading = true shows the spinner rather than the
                // previous list.
                if (!deviceState.value.loading && deviceState.value.loaded) {
                    if (deviceState.value.isEmpty) {
                        EmptyHome(strings, onAddDevice)
                    } else {
                        HudLabel(
                            strings.sectionDevices,
                            trailing = strings.devicesConnected(gadgets.size)
                        )
                        // Reading connectedState and connectionKnownState here makes the reactor
                        // recompose when either the connected set or its known flag changes.
                        DeviceReactor(
                            gadgets, connectedState.value,
                            connectionKnownState.value, strings, deviceStrings,
                            onOpenDevice
                        )
                    }
                } else {
                    // Device list still loading: show a spinner in place of the reactor
                    Box(
                        modifier = Modifier.fillMaxWidth().height(REACTOR_HEIGHT),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = GeliusSpace.cyan)
                    }
                }
            }
            Column(
                modifier = Modifier.reveal(2),
                verticalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                HudLabel(
                    strings.sectionModules,
                    accent = GeliusSpace.magenta
                )
                Modules(
                    assistantStrings, onOpenAssistant,
                    translatorStrings, onOpenTranslator
                )
            }
            Column(
                modifier = Modifier.reveal(3),
                verticalArrangement = Arrangement.spacedBy(spacing.medium)
            ) {
                HudLabel(
                    strings.sectionWallet,
                    accent = GeliusSpace.warning
                )
                // The wallet state is passed as it is. The warranty state is first turned into its
                // display form by warrantyFace, using homeStrings.
                HomeWidgets(
                    walletState.value,
                    warrantyFace(warrantyState.value, homeStrings),
                    homeStrings, onOpenBonuses, onOpenPromoCodes,
                    onOpenWarranty, onOpenSubscriptions
                )
            }
            // Only the cards from the news state are shown, with the last reveal index.
            NewsSlider(
                newsState.value.cards, homeStrings,
                Modifier.reveal(4)
            )
            // Bottom spacing below the last section
            Box(modifier = Modifier.height(190.dp))
        }
    }
}
