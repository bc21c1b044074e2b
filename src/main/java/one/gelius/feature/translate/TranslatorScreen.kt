/*
 * Draws a Compose screen that mirrors a TranslatorController. Each recomposition reads one
 * TranslatorState snapshot collected from controller.state. Every user action (back, clear, swap,
 * language pick, speak-aloud toggle, mic tap, replaying an entry) goes straight to the controller
 * instead of changing local state. The only local state is which language side the picker dialog
 * edits and the list's scroll position. Finished entries and the in-progress phrase share one lazy
 * list, with the live card last so that scrolling to the final item keeps it visible.
 */
package one.gelius.feature.translate

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusSwitchRow
import one.gelius.core.designsystem.component.GlassCard

/**
 * The live translator screen: language selectors, a transcript list that
 * scrolls to the newest entry, the speak-aloud switch and the mic button.
 * ([strings] is injected so the caller chooses locale.)
 */
@Composable
@Suppress("LongMethod")
fun TranslatorScreen(
    controller: TranslatorController,
    strings: TranslatorStrings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every new state the controller emits recomposes the screen with a fresh snapshot, so the
    // click lambdas below act on the state from the latest recomposition.
    val state by controller.state.collectAsState()
    val spacing = GeliusTheme.spacing
    // Null means no dialog. FROM or TO opens LanguageDialog and records which controller setter a
    // pick should reach. It is held with remember, so it survives recomposition but is not saved
    // across recreation.
    var choosing by remember { mutableStateOf<Side?>(null) }
    val list = rememberLazyListState()

    // Keyed on controller: dispose() runs on the old controller when the screen leaves composition
    // or a different controller instance is passed in, so this screen ends the controller's work.
    DisposableEffect(controller) { onDispose { controller.dispose() } }

    // Re-runs when an entry is added or removed or the partial text changes, and cancels any
    // scroll still running from the previous key. totalItemsCount counts the optional hint, each
    // entry and the trailing live card. With 3 entries that gives 4, so the scroll targets index
    // 3, the live card. The check skips scrolling while the list reports no items.
    LaunchedEffect(state.entries.size, state.partial) {
        val last = list.layoutInfo.totalItemsCount
        if (last > 0) list.animateScrollToItem(last - 1)
    }

    GeliusBackground(modifier) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(horizontal = spacing.gutter),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.padding(top = spacing.small),
                ) { BackIcon(strings.back) }
                Spacer(Modifier.weight(1f))
                // Clear appears only when finished entries exist. Partial text alone does not show
                // it.
                if (state.entries.isNotEmpty()) {
                    IconButton(
                        onClick = { controller.clear() },
                        modifier = Modifier.testTag("translator-clear"),
                    ) { ClearIcon(strings.clear) }
                }
            }

            Text(
                strings.title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineLarge,
            )
            Text(
                strings.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping either language only opens the dialog. The controller is not called
                // until a language is actually picked.
                LanguageButton(
                    language = state.from,
                    modifier = Modifier.weight(1f),
                    tag = "translator-from",
                    onClick = { choosing = Side.FROM },
                )
                IconButton(
                    onClick = { controller.swap() },
                    modifier = Modifier.testTag("translator-swap"),
                ) { SwapIcon(strings) }
                LanguageButton(
                    language = state.to,
                    modifier = Modifier.weight(1f),
                    tag = "translator-to",
                    onClick = { choosing = Side.TO },
                )
            }

            // The banner gets null text when there is no message. VOICE_MISSING uses the info
            // tone, and every other message uses the error tone.
            GeliusBanner(
                text = state.message?.let(strings::message),
                modifier = Modifier.testTag("translator-message"),
                tone =
                    if (state.message == TranslatorMessage.VOICE_MISSING)
                        BannerTone.INFO
                    else
                        BannerTone.ERROR,
            )

            // weight(1f) gives the list all the height left over after the fixed rows, which keeps
            // the switch and mic button pinned at the bottom.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = list,
                verticalArrangement = Arrangement.spacedBy(spacing.small),
            ) {
                // The hint shows only when there are no entries and no partial text. It sits
                // before the live card, which is still emitted.
                if (state.entries.isEmpty() && state.partial.isEmpty()) {
                    item { EmptyHint(strings) }
                }
                // Each entry card is wrapped in Arrives, so a card animates in the first time its
                // item is composed.
                items(state.entries) { entry ->
                    Arrives { EntryCard(entry, strings) { controller.speak(entry) } }
                }
                // The live card is always the last item, even with empty partial text, where it
                // shows the listening placeholder. It is wrapped in Arrives only while there are
                // no entries. Once entries exist, it is composed directly.
                item {
                    val card: @Composable () -> Unit =
                        { LiveCard(state.partial, state.translated, strings) }
                    if (state.entries.isEmpty()) Arrives(card) else card()
                }
            }

            GeliusSwitchRow(
                icon = Icons.AutoMirrored.Outlined.VolumeUp,
                title = strings.speakLabel,
                description = strings.speakHint,
                checked = state.speakAloud,
                onCheckedChange = { controller.toggleSpeakAloud() },
            )

            // The tap toggles: while active (listening or preparing) it stops, otherwise it
            // starts. A tap during preparing therefore cancels.
            MicButton(
                state = state,
                strings = strings,
                onClick = {
                    if (state.listening || state.preparing) controller.stop() else controller.start()
                },
            )

            Spacer(Modifier.size(spacing.small))
        }
    }

    // The dialog is composed only while choosing is non-null. A pick first forwards the language
    // to the setter for the recorded side. Both a pick and a dismiss reset choosing, which closes
    // the dialog.
    choosing?.let { side ->
        LanguageDialog(
            strings = strings,
            onPick = {
                when (side) {
                    Side.FROM -> controller.setFrom(it)
                    Side.TO -> controller.setTo(it)
                }
                choosing = null
            },
            onDismiss = { choosing = null },
        )
    }
}

/**
 * The whole glass card is the tap target. The tag lets UI tests tell the FROM and TO buttons
 * apart.
 */
@Composable
private fun LanguageButton(
    language: Language,
    modifier: Modifier,
    tag: String,
    onClick: () -> Unit,
) {
    GlassCard(modifier = modifier.testTag(tag), onClick = onClick) {
        Text(
            text = language.name,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun EntryCard(
    entry: TranslationEntry,
    strings: TranslatorStrings,
    onSpeak: () -> Unit,
) {
    // The original text is shown dimmed above the translation and its speak button.
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
            Text(
                entry.original,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank translation counts as failed. It shows strings.untranslated in the error
                // colour, and the speak button is left out so onSpeak is never offered for empty
                // text.
                val failed = entry.translated.isBlank()
                Text(
                    text = if (failed) strings.untranslated else entry.translated,
                    modifier = Modifier.weight(1f),
                    color = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (!failed) {
                    IconButton(onClick = onSpeak) {
                        Speak(strings)
                    }
                }
            }
        }
    }
}

@Composable
private fun LiveCard(partial: String, translation: String, strings: TranslatorStrings) {
    GlassCard(modifier = Modifier.fillMaxWidth().testTag("translator-live")) {
        // animateContentSize lets the card grow smoothly as the partial text wraps onto more
        // lines.
        Column(
            modifier = Modifier.animateContentSize(animationSpec = GeliusMotion.normal()),
            verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small),
        ) {
            Text(
                partial,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            val quiet = MaterialTheme.colorScheme.onSurfaceVariant
            // The crossfade is keyed on the displayed string, so each change to the translation
            // fades in. While the translation is blank, strings.listening appears in the dimmed
            // colour. The colour is read from the outer translation, not from the faded text, so
            // during a fade both layers take the current colour.
            Crossfade(
                targetState = translation.ifBlank { strings.listening },
                animationSpec = GeliusMotion.quick(),
            ) { text ->
                Text(
                    text = text,
                    color = if (translation.isBlank()) quiet else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

@Composable
private fun MicButton(
    state: TranslatorState,
    strings: TranslatorStrings,
    onClick: () -> Unit,
) {
    // Preparing is checked before listening, so if both flags are true the label reads
    // "preparing".
    val active = state.listening || state.preparing
    val label =
        when {
            state.preparing -> strings.preparing
            state.listening -> strings.stop
            else -> strings.start
        }
    // The same interaction source feeds clickable and the pressed-state collector. With indication
    // null there is no ripple, and the only press feedback is the scale to PRESSED_SCALE.
    val interactions = remember { MutableInteractionSource() }
    val pressed by interactions.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) PRESSED_SCALE else 1f,
        animationSpec = GeliusMotion.emphasis(),
        label = "micScale",
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The outer box is MIC_SIZE × HALO_REACH = 76 × 1.7 = 129.2 dp. This fits the fully spread
        // halo, so layout does not shift when the halo appears or disappears.
        Box(modifier = Modifier.size(MIC_SIZE * HALO_REACH), contentAlignment = Alignment.Center) {
            // The halo pulses only while listening, not while preparing.
            if (state.listening) {
                Halo()
            }
            Box(
                modifier =
                    Modifier
                        .size(MIC_SIZE)
                        .scale(scale)
                        .clip(CircleShape)
                        .background(if (active) GeliusSpace.cyan.copy(alpha = ACTIVE_FILL) else Color.Transparent)
                        .border(
                            width = 2.dp,
                            color = if (active) GeliusSpace.cyan else GeliusSpace.edge,
                            shape = CircleShape,
                        ).clickable(interactionSource = interactions, indication = null, onClick = onClick)
                        .semantics { contentDescription = label }
                        .testTag("translator-mic"),
                contentAlignment = Alignment.Center,
            ) {
                // Keyed on the pair, so a change to either flag fades. Preparing always implies
                // active, so the spinner case is (true, true). Otherwise the mic icon is brighter
                // when active.
                Crossfade(
                    targetState = state.preparing to active,
                    animationSpec = GeliusMotion.quick(),
                ) { (preparing, on) ->
                    when {
                        preparing ->
                            CircularProgressIndicator(
                                modifier = Modifier.size(MIC_ICON),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                strokeWidth = 2.5.dp,
                            )

                        else ->
                            MicIcon(
                                modifier = Modifier.size(MIC_ICON),
                                tint = if (on) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                    }
                }
            }
        }

        // Fades between the preparing, stop and start labels as the state changes.
        Crossfade(targetState = label, animationSpec = GeliusMotion.quick()) { text ->
            Text(
                text = text,
                modifier = Modifier.padding(top = GeliusTheme.spacing.small),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun Halo() {
    // The two rings share one infinite transition. Ring 0 has no tween delay, and ring 1 has ring
    // × HALO_MS / 2 = 900 ms, which offsets the two pulses.
    val transition = rememberInfiniteTransition(label = "halo")
    repeat(2) { ring ->
        val spread by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(HALO_MS, ring * HALO_MS / 2, GeliusMotion.decelerate),
                    repeatMode = RepeatMode.Restart,
                ),
            label = "ring$ring",
        )
        // spread 0→1 scales a ring from MIC_SIZE up to HALO_REACH times it while the alpha falls
        // from HALO_ALPHA to 0. At spread 0.5, the scale is 1 + 0.7 × 0.5 = 1.35 and the alpha is
        // 0.5 × 0.55 = 0.275.
        val modifier =
            Modifier
                .size(MIC_SIZE)
                .scale(1f + (HALO_REACH - 1f) * spread)
                .alpha((1f - spread) * HALO_ALPHA)
        Box(
            modifier =
                modifier.border(2.dp, GeliusSpace.cyan, CircleShape),
        )
    }
}

@Composable
private fun Arrives(content: @Composable () -> Unit) {
    // The state starts invisible with a target of visible, so AnimatedVisibility plays the enter
    // animation once on first composition. remember keeps it visible afterwards, so recompositions
    // do not replay it.
    val visible = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(
        visibleState = visible,
        enter =
            fadeIn(GeliusMotion.normal()) +
                slideInVertically(GeliusMotion.normal()) { it / ARRIVE_OFFSET } +
                expandVertically(animationSpec = GeliusMotion.normal()),
    ) {
        content()
    }
}

@Composable
private fun LanguageDialog(
    strings: TranslatorStrings,
    onPick: (Language) -> Unit,
    onDismiss: () -> Unit,
) {
    // Picking a row calls onPick, and the caller then sets the language and closes the dialog. The
    // confirm button and an outside dismiss only call onDismiss, which leaves both languages
    // unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { ConfirmLabel(strings) }
        },
        title = { Text(strings.chooseLanguage) },
        text = {
            LazyColumn {
                // Lists every entry of TranslatorLanguages, with no mark on the language currently
                // selected.
                items(TranslatorLanguages) { language ->
                    Text(
                        text = language.name,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clickable { onPick(language) }
                                .padding(vertical = GeliusTheme.spacing.tiny),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        },
    )
}

/**
 * The mic shrinks to 92% of its size while pressed, animated with the emphasis spec.
 */
private const val PRESSED_SCALE = 0.92f
/**
 * Ratio of the fully spread halo to the mic. It also sizes the container box around the mic.
 */
private const val HALO_REACH = 1.7f
/**
 * Duration in milliseconds of one ring's sweep. Half of it is the stagger between the two rings.
 */
private const val HALO_MS = 1800

/**
 * Diameter of the mic circle and the starting size of each halo ring.
 */
private val MIC_SIZE = 76.dp

/** Alpha of the cyan fill inside the mic while it is active. */
private const val ACTIVE_FILL = 0.12f

/** Starting alpha of the listening pulse. */
private const val HALO_ALPHA = 0.55f

/** Divisor of the card height for the slide-in offset of arriving cards. */
private const val ARRIVE_OFFSET = 4

/**
 * Size of both the spinner and the mic icon, leaving (76 − 34) / 2 = 21 dp around them inside the
 * button.
 */
internal val MIC_ICON = 34.dp
