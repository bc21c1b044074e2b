/*
 * Renders the earbuds device screen as a small state machine: `page` picks either the main page or
 * one of four detail pages, and every detail page's back action returns to MAIN. The equalizer,
 * gesture, find and cleaning controllers and the optional last-seen tracker are remembered at the
 * screen root, so they keep their state while the user moves between pages. Effects stop find and
 * cleaning whenever their page is left or the screen is disposed, and the tracker captures a
 * location each time the link becomes connected. The main page merges live and stored battery
 * readings and draws noise and game mode itself. All other settings fields go to `otherFields`.
 */
package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BackHandler
import one.gelius.core.designsystem.component.DecodeText
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.OrbitHero
import one.gelius.core.designsystem.component.RefreshBox
import one.gelius.core.designsystem.component.hudStyle
import one.gelius.feature.devices.DeviceLink
import one.gelius.feature.devices.DeviceRepository
import one.gelius.feature.devices.DeviceSettingsController
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.DeviceThumbnail
import one.gelius.feature.devices.DiagnosticsDialog
import one.gelius.feature.devices.Gadget
import one.gelius.feature.devices.LinkState
import one.gelius.feature.devices.collectAsStateCompat
import one.gelius.protocol.SettingField

/**
 * Refresh interval shared by `repositoryNow` and `clockNow`, so a displayed time can be up to 30
 * 000 ms old.
 */
private const val CLOCK_TICK_MILLIS = 30_000L

// Ключи полей, у которых на главной странице свой вид.
internal val HandledKeys = setOf("noise_mode", "game_mode")

/**
 * The device thumbnail is drawn at 168 dp inside an OrbitHero that is 220 dp tall, so the hero is
 * taller than the image it holds.
 */
private val HEADER_IMAGE = 168.dp
private val HEADER_REACTOR = 220.dp

/**
 * Экран TWS-наушников (см. [EarbudsControl]): главная страница и подстраницы эквалайзера, жестов,
 * поиска и очистки.
 *
 * [otherFields] рисует остаток настроек — всё, кроме полей из [HandledKeys]. Платформа [platform]
 * даёт задачам поиска и очистки звуки, местоположение и часы; без неё трекера последнего места нет.
 */
@Composable
public fun EarbudsScreen(
    gadget: Gadget,
    link: DeviceLink,
    earbuds: EarbudsControl,
    controller: DeviceSettingsController,
    repository: DeviceRepository,
    platform: EarbudsPlatform?,
    strings: DeviceStrings,
    onBack: () -> Unit,
    onRemoved: () -> Unit,
    otherFields: @Composable (List<SettingField>) -> Unit,
    modifier: Modifier = Modifier,
) {
    val es = strings.earbuds
    // Coroutine scope tied to this composition; the controllers below launch their work in it, so
    // that work is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Kept with plain `remember`, so the selected page lives only as long as this composition and
    // starts at MAIN again if the composition is recreated.
    var page by remember { mutableStateOf(Page.MAIN) }

    // Контроллеры подстраниц живут в корне экрана и переживают переходы между страницами.
    val equalizer = remember(earbuds) { EqualizerController(earbuds, scope) }
    // Keyed on `earbuds` like the equalizer, so passing a different `EarbudsControl` instance
    // builds fresh controllers instead of reusing ones bound to the old device.
    val gestures = remember(earbuds) { GestureController(earbuds, scope) }
    val find = remember(earbuds) { FindController(earbuds, scope) }
    // Keyed on `platform` rather than `earbuds`; when there is no platform, the cleaning
    // controller receives null tones.
    val cleaning = remember(platform) { CleaningController(platform?.tones, scope) }
    // Трекер последнего места есть только при наличии платформы.
    val tracker = remember(gadget.id, platform) {
        // Null when `platform` is null, which is why every later use goes through `tracker?.` and
        // the find page falls back to a default `LastSeenState`.
        platform?.let { LastSeenTracker(gadget.id, it.location, it.lastSeen, scope) }
    }

    // Уход с экрана останавливает поиск и очистку.
    DisposableEffect(find, cleaning) { onDispose { find.stop(); cleaning.stop() } }
    // Переход на другую страницу тоже останавливает поиск и очистку, если их страница не открыта.
    LaunchedEffect(page) {
        // This effect also runs on first composition with MAIN, so `stop()` is called on
        // controllers that never started and must be harmless in that case.
        if (page != Page.FIND) find.stop()
        if (page != Page.CLEANING) cleaning.stop()
    }
    // Назад на подстранице возвращает на главную, а не выходит с экрана. На главной BackHandler
    // молчит, и действует обычный выход.
    BackHandler(enabled = page != Page.MAIN) {
        // On a detail page, system back does the same as the scaffold's back button: it sets
        // `page` to MAIN.
        page = Page.MAIN
    }

    val linkState by link.state.collectAsStateCompat()
    val connected = linkState is LinkState.Connected
    // Keyed on `connected`, so a capture happens on the first connection and again after every
    // reconnect; a disconnect only re-runs the effect with nothing to do.
    LaunchedEffect(connected, tracker) { if (connected) tracker?.capture() }

    // Each branch supplies the whole UI; the four detail branches share one DetailScaffold pattern
    // whose `onBack` returns to MAIN.
    when (page) {
        Page.MAIN -> MainPage(
            gadget = gadget,
            link = link,
            earbuds = earbuds,
            controller = controller,
            repository = repository,
            equalizer = equalizer,
            gestures = gestures,
            strings = strings,
            onBack = onBack,
            onRemoved = onRemoved,
            onOpen = { page = it },
            otherFields = otherFields,
            modifier = modifier,
        )
        Page.EQUALIZER -> DetailScaffold(
            title = es.equalizerTitle,
            backLabel = es.back,
            onBack = { page = Page.MAIN },
            modifier = modifier,
        ) {
            val eq by equalizer.state.collectAsStateCompat()
            // The equalizer page always gets `EqPresets.DEFAULT` as its preset list; preset, band
            // and reset actions go straight to the equalizer controller.
            EqualizerPage(
                state = eq,
                presets = EqPresets.DEFAULT,
                strings = es,
                onPreset = equalizer::selectPreset,
                onBand = equalizer::setBand,
                onReset = equalizer::reset,
            )
        }
        Page.GESTURES -> DetailScaffold(
            title = es.gesturesTitle,
            backLabel = es.back,
            onBack = { page = Page.MAIN },
            modifier = modifier,
        ) {
            val gs by gestures.state.collectAsStateCompat()
            // The set of available gestures comes from the settings controller's spec, while the
            // current choices come from the gesture controller's own state.
            val spec by controller.state.collectAsStateCompat()
            GesturesPage(gs, spec.gestures, es, gestures::choose)
        }
        Page.FIND -> DetailScaffold(
            title = es.findTitle,
            backLabel = es.back,
            onBack = { page = Page.MAIN },
            modifier = modifier,
        ) {
            val fs by find.state.collectAsStateCompat()
            // `tracker` only changes when `gadget.id` or `platform` changes, so this conditional
            // collection keeps a stable shape between recompositions.
            val lastSeen = tracker?.state?.collectAsStateCompat()?.value ?: LastSeenState()
            // The find page reads time from the platform clock, unlike the main page, which uses
            // `repositoryNow`; without a platform clock, `now` stays 0.
            val now by clockNow(platform)
            FindPage(
                state = fs,
                lastSeen = lastSeen,
                connected = connected,
                now = now,
                strings = es,
                onRing = find::start,
                onStop = find::stop,
                onCaptureLastSeen = { tracker?.capture() },
            )
        }
        Page.CLEANING -> DetailScaffold(
            title = es.cleaningTitle,
            backLabel = es.back,
            onBack = { page = Page.MAIN },
            modifier = modifier,
        ) {
            val cs by cleaning.state.collectAsStateCompat()
            CleaningPage(cs, es, cleaning::start, cleaning::stop)
        }
    }
}

/**
 * Текущее время из [DeviceRepository.now], обновляемое раз в [CLOCK_TICK_MILLIS].
 */
@Composable
private fun repositoryNow(repository: DeviceRepository) =
    produceState(initialValue = repository.now(), repository) {
        // Runs until the repository key changes or the caller leaves composition; cancellation
        // arrives at `delay`. The initial value gives the first frame a time, and the loop reads
        // it again right away.
        while (true) {
            value = repository.now()
            delay(CLOCK_TICK_MILLIS)
        }
    }

/**
 * Текущее время по часам платформы, обновляемое раз в [CLOCK_TICK_MILLIS]. Без платформы или её
 * часов возвращается ноль.
 */
@Composable
private fun clockNow(platform: EarbudsPlatform?) =
    produceState(initialValue = platform?.clock?.nowMillis() ?: 0L, platform) {
        // Same loop as `repositoryNow`, but it yields 0 on each tick while the platform or its
        // clock is absent.
        while (true) {
            value = platform?.clock?.nowMillis() ?: 0L
            delay(CLOCK_TICK_MILLIS)
        }
    }

/**
 * Main page: it persists the battery, draws the header and battery sheet, renders the noise-mode
 * and game-mode rows, shows entry points to the detail pages, lists the remaining settings, and
 * hosts the diagnostics and removal dialogs.
 */
@Composable
@Suppress("LongParameterList")
private fun MainPage(
    gadget: Gadget,
    link: DeviceLink,
    earbuds: EarbudsControl,
    controller: DeviceSettingsController,
    repository: DeviceRepository,
    equalizer: EqualizerController,
    gestures: GestureController,
    strings: DeviceStrings,
    onBack: () -> Unit,
    onRemoved: () -> Unit,
    onOpen: (Page) -> Unit,
    otherFields: @Composable (List<SettingField>) -> Unit,
    modifier: Modifier,
) {
    val es = strings.earbuds
    val spacing = GeliusTheme.spacing
    val settings by controller.state.collectAsStateCompat()
    val linkState by link.state.collectAsStateCompat()
    // Live battery reading from the earbuds; it may be null or not yet known, and in those cases
    // the stored value is shown.
    val live by earbuds.battery.collectAsStateCompat()
    // Последний сохранённый уровень батареи этого устройства.
    var kept by remember(gadget.id) { mutableStateOf(repository.keptBattery(gadget.id)) }

    // Only known readings are stored. After saving, `kept` is read back from the repository, so it
    // shows what the repository holds, not the raw reading; null or unknown readings leave `kept`
    // unchanged.
    LaunchedEffect(live) {
        live?.takeIf { it.isKnown() }?.let {
            repository.keepBattery(gadget.id, it)
            kept = repository.keptBattery(gadget.id)
        }
    }

    val shown = batteryToShow(live, kept)
    // Time for the battery sheet, ticking every `CLOCK_TICK_MILLIS`.
    val now by repositoryNow(repository)
    val eqState by equalizer.state.collectAsStateCompat()
    val touchState by gestures.state.collectAsStateCompat()
    val connected = linkState is LinkState.Connected
    var diagnostics by remember { mutableStateOf(false) }
    var confirmRemove by remember { mutableStateOf(false) }

    // Поля с отдельным видом на главной странице (см. HandledKeys).
    val noise = settings.form.fields.firstOrNull { it.key == "noise_mode" } as? SettingField.Choice
    // The `as?` cast drops a field whose key matches but whose type differs, so no row is drawn
    // for it. Because the filter below matches on key alone, that field is also left out of
    // `otherFields`.
    val game = settings.form.fields.firstOrNull { it.key == "game_mode" } as? SettingField.Toggle

    GeliusBackground(modifier) {
        // When connected, refresh asks the earbuds for fresh data; otherwise it starts a
        // connection. It then waits for the settings load job to finish before the refresh ends.
        RefreshBox(
            onRefresh = {
                if (linkState is LinkState.Connected) earbuds.refresh() else link.connect()
                controller.load().join()
            },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = spacing.xLarge)
                    .padding(top = spacing.xxLarge, bottom = spacing.section),
                verticalArrangement = Arrangement.spacedBy(spacing.large),
            ) {
                // Tapping the status pill and choosing the reconnect menu item both open the same
                // diagnostics dialog.
                TopBar(
                    state = linkState,
                    strings = es,
                    removing = settings.removing,
                    onBack = onBack,
                    onStatus = { diagnostics = true },
                    onDiagnostics = { diagnostics = true },
                    onRemove = { confirmRemove = true },
                )
                Header(gadget)
                EarbudsBatterySheet(shown, now, es)
                if (noise != null) {
                    ControlGroup(strings.settingsTitle) {
                        ChoiceRow(
                            title = noise.title,
                            description = noise.description,
                            options = noise.options,
                            selected = settings.valueOf(noise)?.asString(),
                            editable = settings.ready && connected,
                            onSelect = { controller.setChoice(noise.key, it) },
                        )
                    }
                }
                // The equalizer and gesture entries follow their controllers' `available` flags,
                // and find is enabled only while connected.
                EarbudsEntryPoints(
                    equalizer = eqState.available,
                    gestures = touchState.available,
                    canFind = connected,
                    strings = es,
                    onOpen = onOpen,
                )
                if (game != null) {
                    // Бета-замечание прямо над тумблером игрового режима.
                    BetaNotice(
                        text = es.interfaceInBetaNotice,
                        betaLabel = strings.betaLabel,
                    )
                    ToggleRow(
                        title = game.title,
                        description = game.description,
                        checked = settings.valueOf(game)?.asBoolean() ?: false,
                        editable = settings.ready && connected,
                        onCheckedChange = { controller.setToggle(game.key, it) },
                    )
                }
                // Остальные настройки — всё, кроме полей из HandledKeys.
                if (settings.loading) {
                    // While settings load, a spinner replaces the remaining fields; noise and game
                    // rows above may still show from the previous form.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else {
                    // For example, fields keyed noise_mode, game_mode and anc_level pass only the
                    // anc_level field to `otherFields`.
                    otherFields(settings.form.fields.filterNot { it.key in HandledKeys })
                }
                settings.message?.let {
                    // `strings.message` turns the settings message into display text, shown in the
                    // error colour below all other settings.
                    Text(strings.message(it), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // The dialogs sit outside GeliusBackground, so they are drawn over the whole page, not inside
    // the scroll column.
    if (diagnostics) DiagnosticsDialog(link, strings) { diagnostics = false }
    if (confirmRemove) {
        // Confirming closes the dialog first and then starts removal, passing `onRemoved` so the
        // controller can report completion.
        RemoveDeviceDialog(
            strings = es,
            onConfirm = {
                confirmRemove = false
                controller.remove(onRemoved)
            },
            onDismiss = { confirmRemove = false },
        )
    }
}

/**
 * Top row with back navigation on the left and, on the right, the link status pill and an overflow
 * menu; the menu's open state is local to this function.
 */
@Composable
private fun TopBar(
    state: LinkState,
    strings: EarbudsStrings,
    removing: Boolean,
    onBack: () -> Unit,
    onStatus: () -> Unit,
    onDiagnostics: () -> Unit,
    onRemove: () -> Unit,
) {
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = GeliusTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = strings.back,
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            StatusPill(state, strings, onTap = onStatus)
            Box {
                // Пока идёт удаление, кнопка меню недоступна.
                IconButton(onClick = { menu = true }, enabled = !removing) {
                    Icon(
                        imageVector = Icons.Outlined.MoreVert,
                        contentDescription = strings.moreOptions,
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Each item closes the menu before running its callback; the reconnect item
                    // calls `onDiagnostics`.
                    DropdownMenuItem(
                        text = { Text(strings.reconnect) },
                        onClick = {
                            menu = false
                            onDiagnostics()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(strings.removeDevice) },
                        onClick = {
                            menu = false
                            onRemove()
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun Header(gadget: Gadget, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small),
    ) {
        // The thumbnail is centred in a full-width orbit hero, with the device name rendered on a
        // single line below it.
        OrbitHero(Modifier.fillMaxWidth().height(HEADER_REACTOR)) {
            DeviceThumbnail(gadget.imageUrl, gadget.displayName, size = HEADER_IMAGE)
        }
        DecodeText(
            text = gadget.displayName,
            style = MaterialTheme.typography.headlineSmall,
            brush = GeliusSpace.neon,
            maxLines = 1,
        )
        // A blank firmware string hides the line entirely, so no empty text takes up spacing.
        if (gadget.firmwareVersion.isNotBlank()) {
            Text(
                text = gadget.firmwareVersion,
                style = hudStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Yields null for JSON objects and arrays, and for JSON null, whose `contentOrNull` is null.
 */
private fun JsonElement.asString(): String? = (this as? JsonPrimitive)?.contentOrNull
/**
 * Yields null for non-primitives and for any primitive whose content is not "true" or "false".
 */
private fun JsonElement.asBoolean(): Boolean? = (this as? JsonPrimitive)?.booleanOrNull
