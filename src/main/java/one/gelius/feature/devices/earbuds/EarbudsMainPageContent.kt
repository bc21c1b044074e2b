/*
 * Builds the scrolling earbuds settings page as one Column inside a BoxScope, in this order: top
 * bar, header, battery, noise control, equalizer, game mode, tools, the remaining settings, and
 * banners. Data comes in through constructor parameters. State holders are read during
 * composition, so changes to link, settings, clock, equalizer or gesture state recompose the page.
 * The MutableState flags are only set to true here, and other code acts on them. User actions
 * leave through controller calls, the equalizer intents function and onOpen. Fields whose keys are
 * in HandledKeys are left out of otherFields.
 */
package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusSpacing
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusSection
import one.gelius.core.designsystem.component.reveal
import one.gelius.core.designsystem.component.scanSweep
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.DeviceSettingsController
import one.gelius.feature.devices.DeviceSettingsState
import one.gelius.feature.devices.Gadget
import one.gelius.feature.devices.LinkState
import one.gelius.feature.devices.bannerTone
import one.gelius.protocol.SettingField

/**
 * Scrollable content of the earbuds main page, shown inside the refresh box.
 */
@Suppress("TooManyFunctions")
internal class EarbudsMainPageContent(
    private val spacing: GeliusSpacing,
    private val earbudsStrings: EarbudsStrings,
    private val onBack: () -> Unit,
    private val gadget: Gadget,
    private val shown: BatteryShown,
    private val noise: SettingField.Choice?,
    private val equalizer: EqualizerController,
    private val onOpen: (Page) -> Unit,
    private val game: SettingField.Toggle?,
    private val otherFields: @Composable (List<SettingField>) -> Unit,
    private val deviceStrings: DeviceStrings,
    private val linkState: State<LinkState>,
    private val settingsState: State<DeviceSettingsState>,
    private val showDiagnostics: MutableState<Boolean>,
    private val confirmRemoval: MutableState<Boolean>,
    private val now: State<Long>,
    private val connected: Boolean,
    private val controller: DeviceSettingsController,
    private val eq: State<EqualizerUiState>,
    private val touch: State<GestureUiState>,
) {
    /**
     * As an operator extension on BoxScope, an instance is called like a function from inside a
     * Box. The system-bar padding is applied before verticalScroll, so the scrolling viewport sits
     * between the bars. The horizontal padding is applied after it, so it pads the scrolled
     * content.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // Single content Column for the settings page: TopBar, Header, cards, sections, banner.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
            horizontalAlignment = Alignment.Start,
        ) {
            // The top bar only raises flags: onRemove sets confirmRemoval to true, and nothing is
            // removed here. The removing value is read from settings state on each recomposition.
            TopBar(
                linkState = linkState.value,
                strings = earbudsStrings,
                removing = settingsState.value.removing,
                onBack = onBack,
                onOpenLanguage = { showDiagnostics.value = true },
                onOpenDiagnostics = { showDiagnostics.value = true },
                onRemove = { confirmRemoval.value = true },
            )
            // Reveal indices run from 0 here to 5 at the tools section, in page order.
            Header(gadget, modifier = Modifier.reveal(index = 0))

            // Battery hero. Readings kept from an earlier connection are labelled with their age.
            val battery = shown.battery
            // lastSeen is null when keptAtMillis is null, so no age label is shown. Otherwise
            // ageOf gets the current clock value and the kept timestamp. Because now is a State
            // read here, the label recomposes as the clock advances.
            val lastSeen = shown.keptAtMillis?.let { earbudsStrings.lastSeenAge(ageOf(now.value, it)) }
            // The battery value is passed as it stands, whether it is live or kept from earlier.
            BatteryHero(
                battery,
                strings = earbudsStrings,
                modifier = Modifier.reveal(1),
                lastSeen = lastSeen,
            )

            // Noise control.
            noise?.let { field ->
                val value = settingsState.value.valueOf(field).asString() ?: field.default
                // The value falls back to field.default when the settings state gives no string
                // for this field. The card counts as pending while its key is in pendingOnDevice.
                // It is enabled only when the settings are ready and the device is connected; if
                // either is false, it is disabled.
                NoiseControlCard(
                    field = field,
                    value = value,
                    pending = field.key in settingsState.value.pendingOnDevice,
                    enabled = settingsState.value.ready && connected,
                    strings = earbudsStrings,
                    onChoice = { controller.setChoice(field.key, it) },
                    modifier = Modifier.reveal(index = 2).scanSweep(value),
                )
            }

            // Equalizer.
            EqualizerCard(
                eq = eq.value,
                presets = EqPresets.DEFAULT,
                strings = earbudsStrings,
                onGainsChange = equalizer::intents,
                onEqualizer = { onOpen(Page.EQUALIZER) },
                modifier = Modifier
                    .reveal(index = 3)
                    .scanSweep(eq.value.gains, GeliusSpace.magenta),
            )

            // Game mode.
            game?.let { field ->
                SwitchCard(
                    icon = gameModeIcon,
                    field = field,
                    checked = settingsState.value.valueOf(field).asBoolean() ?: false,
                    enabled = settingsState.value.ready && connected,
                    onToggle = { controller.setToggle(field.key, it) },
                    modifier = Modifier.reveal(index = 4),
                )
            }

            // Secondary tools.
            GeliusSection(
                title = earbudsStrings.toolsTitle,
                modifier = Modifier.reveal(index = 5),
            ) {
                // The State holders themselves are handed on instead of their values, so the reads
                // happen inside ToolsSection.
                ToolsSection(
                    strings = earbudsStrings,
                    onOpen = onOpen,
                    settingsState = settingsState,
                    touch = touch,
                )
            }

            // Any setting that does not have its own dedicated card above.
            otherFields(settingsState.value.form.fields.filterNot { it.key in HandledKeys })

            // Unsupported features for this family/firmware.
            val unsupported = settingsState.value.form.unsupported
            // The banner is composed only when some features are unsupported. For example, with
            // unsupported ["A", "B"] the text becomes updateToChange, then a space, then "A, B".
            if (unsupported.isNotEmpty()) {
                // Its tone is fixed at INFO, whatever the message banner below is showing.
                GeliusBanner(
                    text = "${deviceStrings.updateToChange} ${unsupported.joinToString(", ")}",
                    tone = BannerTone.INFO,
                )
            }
            // This banner is composed every time. When there is no message, its text is null and
            // its tone comes from bannerTone(null).
            GeliusBanner(
                text = settingsState.value.message?.let { deviceStrings.message(it) },
                tone = bannerTone(settingsState.value.message),
            )
            // The trailing space comes after the spacing.medium gap from spacedBy, so the last
            // card can scroll clear of the bottom edge.
            Spacer(Modifier.height(spacing.xLarge))
        }
    }
}
