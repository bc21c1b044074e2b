/*
 * Hosts the app's top-level navigation, which has two pieces of state: the selected bottom-bar tab
 * and an overlay that, when not `None`, replaces the whole tab area with a full screen.
 * Controllers are built once per `graph` on the shell's coroutine scope and shared between tabs
 * and overlays, so data that Home loads (wallet, warranty, support) is the same data the matching
 * overlays show. An outer `AnimatedContent` switches overlays with a depth-based warp, and an
 * inner one switches tabs with a sideways glide. System back uses `backTarget` to step down
 * through overlays before returning to Home. A `generation` counter, bumped when a device is added
 * or deleted, re-keys the device-bearing tabs and re-runs the Home loading effect.
 */
package one.gelius.app

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.component.BackHandler
import one.gelius.core.designsystem.component.BottomBarItem
import one.gelius.core.designsystem.component.GeliusBottomBar
import one.gelius.core.network.dto.UserDto
import one.gelius.feature.assistant.AssistantController
import one.gelius.feature.assistant.AssistantScreen
import one.gelius.feature.assistant.VoiceInput
import one.gelius.feature.devices.AddDeviceScreen
import one.gelius.feature.devices.CatalogueController
import one.gelius.feature.devices.CatalogueScreen
import one.gelius.feature.devices.DeviceListScreen
import one.gelius.feature.media.MediaScreen
import androidx.compose.runtime.key
import one.gelius.feature.devices.DeviceControlScreen
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.WarrantyController
import one.gelius.feature.devices.WarrantyScreen
import one.gelius.feature.home.BonusesScreen
import one.gelius.feature.home.HomeStrings
import one.gelius.feature.home.NewsController
import one.gelius.feature.home.PromoCodesScreen
import one.gelius.feature.home.SubscriptionsScreen
import one.gelius.feature.home.WalletController
import one.gelius.feature.media.LibraryController
import one.gelius.feature.media.MiniPlayer
import one.gelius.feature.media.PlayerScreen
import one.gelius.feature.media.PlaylistScreen
import one.gelius.feature.support.NewTicketController
import one.gelius.feature.support.NewTicketScreen
import one.gelius.feature.support.SupportDevice
import one.gelius.feature.support.SupportScreen
import one.gelius.feature.support.SupportStrings
import one.gelius.feature.support.ThreadController
import one.gelius.feature.support.ThreadScreen
import one.gelius.feature.support.TicketListController
import one.gelius.feature.translate.TranslatorController
import one.gelius.feature.translate.TranslatorScreen

// Offset divisors and scales used by the tab and screen transitions.
private const val TAB_SHIFT = 8
/**
 * `WARP_FAR` and `WARP_NEAR` serve both as the incoming screen's start scale and the outgoing
 * screen's end scale. Going forward, the new screen grows from 0.92 while the old one swells to
 * 1.06; going back, the values swap.
 */
private const val WARP_FAR = 1.06f
private const val WARP_NEAR = 0.92f
/**
 * The vertical slide starts at the full height divided by this value, e.g. 2400 px / 12 = 200 px
 * below its place when moving forward.
 */
private const val WARP_RISE = 12

/** How deep into the graph we are: opening a screen is a forward step, closing one — backward. */
private fun Overlay.depth(): Int = when (this) {
    // Depth values only need to order screens against each other. `Player` adds one to the screen
    // it came from, so `Player(None)` is 1 and `Player(PlaylistOpen(...))` is 2, and opening the
    // player always counts as a forward step.
    Overlay.None -> 0
    is Overlay.Thread, Overlay.NewTicket -> 2 // a ticket or a new-ticket form lives over the support list
    is Overlay.Player -> from.depth() + 1
    else -> 1
}

/**
 * Screen-to-screen transition: a deeper screen grows into place and rises slightly from below; returning to a
 * shallower one reverses the motion.
 */
private fun warpTransition(forward: Boolean): ContentTransform {
    // Screens of equal depth give `forward = false`, so Thread (2) → NewTicket (2) through "split"
    // plays the backward motion.
    val swell = if (forward) WARP_NEAR else WARP_FAR // the incoming screen starts smaller going forward, larger going back…
    val fade = if (forward) WARP_FAR else WARP_NEAR // …and the outgoing one grows going forward, shrinks going back
    // The incoming fade waits 40 ms and the outgoing fade ends at 140 ms, so the two screens
    // barely overlap at full opacity. A positive y offset is below the final place, so forward
    // screens rise up and backward ones settle down from above. The outgoing screen only fades and
    // scales; it does not slide.
    return (fadeIn(tween(240, delayMillis = 40)) +
            scaleIn(tween(380, easing = GeliusMotion.standard), initialScale = swell) +
            slideInVertically(tween(380, easing = GeliusMotion.standard)) { if (forward) it / WARP_RISE else -it / WARP_RISE }) togetherWith
            (fadeOut(tween(140)) +
                scaleOut(tween(240, easing = GeliusMotion.standard), targetScale = fade))
}

/** The bottom-bar switch: tabs glide side by side and fade. */
private fun tabTransition(rightward: Boolean): ContentTransform {
    // With `rightward` true, the new tab enters from the right by an eighth of its width (1080 px
    // → 135 px), and the old tab leaves by the same amount to the left; `false` mirrors both
    // directions.
    val sign = if (rightward) 1 else -1
    return (fadeIn(tween(240)) +
            slideInHorizontally(tween(240, easing = GeliusMotion.standard)) { sign * it / TAB_SHIFT }) togetherWith
            (fadeOut(tween(140)) +
                slideOutHorizontally(tween(240, easing = GeliusMotion.standard)) { -sign * it / TAB_SHIFT })
}

/** The screen one step back: a ticket or a new-ticket form returns to the support list, anything else to the shell. */
private fun Overlay.backTarget(): Overlay = when (this) {
    is Overlay.Thread, Overlay.NewTicket -> Overlay.Support
    is Overlay.Player -> from
    else -> Overlay.None
}

/**
 * The tab and overlay states are plain remembered state, so they are not saved across process
 * death or configuration change unless the hosting activity keeps the composition alive.
 */
@Composable
fun MainShell(
    graph: AppGraph,
    versionName: String,
    strings: ShellStrings,
    deviceStrings: DeviceStrings,
    homeStrings: HomeStrings,
    supportStrings: SupportStrings,
) {
    // One scope for every controller and every launched action; its coroutines are cancelled when
    // `MainShell` leaves the composition.
    val scope = rememberCoroutineScope()
    var tab by remember { mutableStateOf(Tab.HOME) }
    // The overlay is held both as a `MutableState` object and as a delegated `var`, because
    // `loadGadgetOverlay` receives the state object itself and sets it from a coroutine.
    val overlayState = remember { mutableStateOf<Overlay>(Overlay.None) }
    var overlay by overlayState

    // Stays null until the lookup below returns; a failed lookup (`getOrNull`) also leaves it
    // null, which Home and Account receive as a missing user.
    val user = remember { mutableStateOf<UserDto?>(null) }
    // Keyed on `graph`: a new graph rebuilds every controller, and its `LaunchedEffect` re-runs
    // too.
    val catalogue = remember(graph) { CatalogueController(graph.catalogue, scope) }
    val news = remember(graph) { NewsController(graph.news, scope) }
    val wallet = remember(graph) { WalletController(graph.wallet, scope) }
    val warranty = remember(graph) { WarrantyController(graph.devices, scope) }
    val support = remember(graph) { TicketListController(graph.support, scope) }
    // Read here only for the unread count shown on the Account tab.
    val supportState by support.state.collectAsState()
    // Null when the graph has no translation platform; Home then gets null translator strings, and
    // the Translator overlay draws nothing.
    val translator = remember(graph) { graph.translation?.let { TranslatorController(it, scope) } }
    // The assistant takes voice input from the translation platform when there is one.
    val assistant = remember(graph) {
        // With no translation platform, the assistant is built with null voice input; with no
        // assistant service, the controller itself is null.
        graph.assistant?.let { AssistantController(it, scope, graph.translation?.let { t -> VoiceInput(t.listener, t.requestMicrophone) }) }
    }
    // Null without a media service; see the MEDIA tab branch below.
    val library = remember(graph) { graph.media?.let { LibraryController(it, graph.localMusic, scope) } }
    // Hoisted to the shell so the media list keeps its scroll position when the user switches tabs
    // and `MediaScreen` leaves the composition.
    val mediaList = rememberLazyListState()

    // Runs once per graph. `news.load()` is called only after the user lookup returns.
    LaunchedEffect(graph) {
        user.value = graph.auth.currentUser().getOrNull()
        news.load()
    }

    // Bumped when a device is added or removed, so the Home data reloads; the warranty list is
    // then loaded with force beside the bump, as its TTL would keep the old list.
    var generation by remember { mutableIntStateOf(0) }
    // Re-runs each time the user lands on Home with no overlay, e.g. after closing Bonuses
    // (overlay changes to `None`) or after a device change (`generation` changes). `invalidate()`
    // comes before `load()` so the ticket list is fetched again rather than served from before.
    LaunchedEffect(tab, overlay, generation) {
        if (tab == Tab.HOME && overlay == Overlay.None) {
            wallet.load()
            warranty.load()
            support.invalidate()
            support.load()
        }
    }

    // System back peels overlays first, and only then returns Home from a tab.
    val anythingAbove = overlay != Overlay.None || tab != Tab.HOME
    // Only intercepts back while something is above Home. On Home with no overlay, the event is
    // left to the system.
    BackHandler(anythingAbove) {
        if (overlay != Overlay.None) {
            // Thread and NewTicket step back to Support, and Player returns to the screen it was
            // opened from; every other overlay closes to the tabs.
            overlay = overlay.backTarget()
        } else {
            tab = Tab.HOME
        }
    }

    // `contentKey` pairs depth with class, so two overlays of the same class and depth, e.g.
    // `Control(a)` → `Control(b)`, reuse the same slot without a transition. `Player(None)` and
    // `Player(PlaylistOpen)` differ in depth, so they count as different screens.
    AnimatedContent(
        targetState = overlay,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            // A deeper screen warps in; returning to a shallower one reverses.
            warpTransition(forward = initialState.depth() < targetState.depth())
        },
        label = "screens",
        contentKey = { it.depth() to it::class },
    ) { screen ->
        when (screen) {
            // The tab content fills the box, and the mini player with the bottom bar is drawn over
            // its bottom edge.
            Overlay.None -> Box(Modifier.fillMaxSize()) {
                // Direction follows the enum order, which is also the bar order, so moving to a
                // later tab slides leftward.
                AnimatedContent(
                    targetState = tab,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = { tabTransition(rightward = targetState.ordinal > initialState.ordinal) },
                    label = "tabs",
                ) { current ->
                    when (current) {
                        // `key(generation)` drops Home's remembered state when a device is added
                        // or deleted, so its device data is rebuilt.
                        Tab.HOME -> key(generation) {
                            HomeScreen(
                                devices = graph.devices,
                                userName = user.value?.displayName,
                                news = news,
                                wallet = wallet,
                                warranty = warranty,
                                onAddDevice = { overlay = Overlay.Add },
                                connectedGadgets = graph.connectedGadgets,
                                onControl = { overlay = Overlay.Control(it) },
                                onBonuses = { overlay = Overlay.Bonuses },
                                onPromo = { overlay = Overlay.PromoCodes },
                                onWarranty = { overlay = Overlay.Warranty },
                                onSubscriptions = { overlay = Overlay.Subscriptions },
                                assistantStrings = graph.assistantStrings.takeIf { assistant != null },
                                onAssistant = { overlay = Overlay.Assistant },
                                translatorStrings = graph.translatorStrings.takeIf { translator != null },
                                onTranslator = { overlay = Overlay.Translator },
                                strings = strings,
                                deviceStrings = deviceStrings,
                                strings2 = homeStrings,
                            )
                        }
                        // Re-keyed for the same reason as Home, so the device list reflects the
                        // add or delete.
                        Tab.DEVICES -> key(generation) {
                            DeviceListScreen(
                                graph.devices,
                                onControl = { overlay = Overlay.Control(it) },
                                onAdd = { overlay = Overlay.Add },
                                deviceStrings = deviceStrings,
                            )
                        }
                        // If `library` is null, the media tab draws nothing.
                        Tab.MEDIA -> library?.also { lib ->
                            MediaScreen(
                                library = lib,
                                player = graph.mediaPlayer,
                                strings = graph.mediaStrings,
                                onOpenPlaylist = { overlay = Overlay.PlaylistOpen(it) },
                                state = mediaList,
                            )
                        }
                        // Item handling is a suspend call, so it runs on the shell scope.
                        Tab.CATALOGUE ->
                            CatalogueScreen(catalogue, onOpen = { item -> scope.launch { loadGadgetOverlay(graph, item, overlayState) } }, deviceStrings = deviceStrings)
                        // Logout runs on the shell scope, so it keeps going after the tap; the
                        // unread badge comes from the shared support controller.
                        Tab.SETTINGS -> AccountScreen(
                            user = user.value,
                            versionName = versionName,
                            strings = strings,
                            onLogout = { scope.launch { signOutAccount(graph) } },
                            unread = supportState.unread,
                            strings1 = supportStrings,
                            onOpenSupport = { overlay = Overlay.Support },
                        )
                    }
                }

                // The mini player sits on top of the bottom bar.
                Column(Modifier.align(Alignment.BottomCenter)) {
                    // Opening the player from here records `None` as its origin, so back returns
                    // to the tabs.
                    MiniPlayer(graph.mediaPlayer, graph.mediaStrings, onOpen = { overlay = Overlay.Player(Overlay.None) })
                    // `selected = tab.ordinal` and `Tab.entries[it]` tie the bar's item order to
                    // the `Tab` declaration order: reordering either one alone makes taps select
                    // the wrong tab.
                    GeliusBottomBar(
                        items = listOf(
                            BottomBarItem(strings.tabHome, Icons.Outlined.Home),
                            BottomBarItem(strings.tabDevices, Icons.Outlined.Devices),
                            BottomBarItem(graph.mediaStrings.tab, Icons.Outlined.GraphicEq),
                            BottomBarItem(strings.tabCatalogue, Icons.Outlined.GridView),
                            BottomBarItem(strings.tabSettings, Icons.Outlined.Settings),
                        ),
                        selected = tab.ordinal,
                        onSelect = { tab = Tab.entries[it] },
                    )
                }
            }

            // After a device is added: bump the generation, force a warranty reload past its TTL,
            // and close the overlay. Returning to Home then re-runs the Home loading effect as
            // well.
            Overlay.Add -> AddDeviceScreen(
                api = graph.devices,
                ble = graph.ble,
                onAdded = { generation++; warranty.load(force = true); overlay = Overlay.None },
                onBack = { overlay = Overlay.None },
                strings = deviceStrings,
                catalogue = graph.catalogue,
            )

            is Overlay.Control -> {
                // The device to control travels inside the overlay value itself, so no lookup is
                // needed here.
                val device = screen.gadget
                DeviceControlScreen(
                    api = graph.devices,
                    deviceDto = device,
                    onBack = { overlay = Overlay.None },
                    onDeleted = { generation++; warranty.load(force = true); overlay = Overlay.None },
                    strings = deviceStrings,
                    ble = graph.ble,
                    vendorLinks = graph.vendorLinks,
                    earbudsPlatform = graph.earbudsPlatform,
                )
            }

            // Collected only while this screen is shown. The values are the ones the Home effect
            // already loaded through the shared wallet controller.
            Overlay.Bonuses -> BonusesScreen(
                data = wallet.state.collectAsState().value.bonus,
                strings = homeStrings,
                onBack = { overlay = Overlay.None },
            )
            Overlay.PromoCodes -> PromoCodesScreen(
                data = wallet.state.collectAsState().value.promoCodes,
                strings = homeStrings,
                onBack = { overlay = Overlay.None },
            )
            Overlay.Subscriptions -> SubscriptionsScreen(
                data = wallet.state.collectAsState().value.subscriptions,
                strings = homeStrings,
                onBack = { overlay = Overlay.None },
            )

            // Uses the same controller Home loaded, including any forced reload after a device
            // change.
            Overlay.Warranty -> WarrantyScreen(
                controller = warranty,
                onBack = { overlay = Overlay.None },
                deviceStrings = deviceStrings,
            )

            is Overlay.PlaylistOpen -> Box(Modifier.fillMaxSize()) {
                // The playlist's own mini player opens the player with this playlist as its
                // origin, so back from the player lands here again.
                PlaylistScreen(screen.playlist, graph.mediaPlayer, graph.mediaStrings, onBack = { overlay = Overlay.None })
                MiniPlayer(
                    graph.mediaPlayer,
                    graph.mediaStrings,
                    onOpen = { overlay = Overlay.Player(screen) },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 12.dp),
                )
            }
            is Overlay.Player -> PlayerScreen(graph.mediaPlayer, graph.mediaStrings, onBack = { overlay = screen.from })
            // With no assistant, this overlay draws nothing, and Home receives null assistant
            // strings.
            Overlay.Assistant -> assistant?.let {
                AssistantScreen(it, graph.assistantStrings, onBack = { overlay = Overlay.None })
            }
            // Mirrors the assistant case: no translation platform means an empty screen here.
            Overlay.Translator -> translator?.let {
                TranslatorScreen(it, graph.translatorStrings, onBack = { overlay = Overlay.None })
            }

            Overlay.Support -> {
                // The retry lambda is remembered per controller, so the screen gets a stable
                // callback; it forces a reload past any cached list.
                val retry = remember(support) { { support.load(force = true); Unit } }
                SupportScreen(
                    controller = support,
                    strings = supportStrings,
                    onReload = retry,
                    onBack = { overlay = Overlay.None },
                    onNewTicket = { overlay = Overlay.NewTicket },
                    onOpen = { ticket -> overlay = Overlay.Thread(ticket.id) },
                )
            }

            Overlay.NewTicket -> {
                // Remembered inside this overlay's content, so leaving NewTicket discards the
                // controller, and the next visit starts with an empty form.
                val form = remember(graph) { NewTicketController(graph.support, scope) }
                // The device picker is empty until `graph.support.devices()` returns; the request
                // is made again each time this overlay is entered.
                var devices by remember { mutableStateOf<List<SupportDevice>>(emptyList()) }
                LaunchedEffect(graph) { devices = graph.support.devices() }
                NewTicketScreen(
                    controller = form,
                    devices = devices,
                    strings = supportStrings,
                    onBack = { overlay = Overlay.Support },
                    onCreated = { ticketId -> overlay = Overlay.Thread(ticketId) },
                )
            }

            is Overlay.Thread -> {
                // One controller per opened ticket.
                val controller = remember(screen.ticketId) { ThreadController(graph.support, screen.ticketId, scope) }
                // A new, answered or closed ticket changes the list, so it loads afresh on return.
                LaunchedEffect(screen.ticketId) { support.invalidate() }
                // The lambda returns `Unit` so the job of `refresh` is discarded and the
                // lambda fits the reload callback's type.
                val retry = remember(controller) { { controller.refresh(); Unit } }
                // Back and split both stay inside the support flow, so back returns to the list
                // rather than the tabs, and split opens a new ticket form.
                ThreadScreen(
                    controller = controller,
                    strings = supportStrings,
                    onReload = retry,
                    onBack = { overlay = Overlay.Support },
                    onSplit = { overlay = Overlay.NewTicket },
                )
            }
        }
    }
}
