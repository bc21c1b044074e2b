/*
 * Renders the body of whichever shell tab is selected, inside an AnimatedContent transition. The
 * class receives the app graph, feature controllers, string bundles and shared mutable state
 * through its constructor, and its invoke extension maps each Tab to one screen. Screens do not
 * navigate themselves. Their callbacks write an Overlay value into the shared overlay state, while
 * catalogue opening and logout run as coroutines on the supplied scope. Reading generation, user
 * and supportState inside invoke makes the composition recompose when those states change.
 */
package one.gelius.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import one.gelius.core.network.dto.UserDto
import one.gelius.feature.assistant.AssistantController
import one.gelius.feature.devices.CatalogueController
import one.gelius.feature.devices.CatalogueScreen
import one.gelius.feature.devices.DeviceListScreen
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.WarrantyController
import one.gelius.feature.home.HomeStrings
import one.gelius.feature.home.NewsController
import one.gelius.feature.home.WalletController
import one.gelius.feature.media.LibraryController
import one.gelius.feature.media.MediaScreen
import one.gelius.feature.support.SupportStrings
import one.gelius.feature.support.TicketListState
import one.gelius.feature.translate.TranslatorController

/**
 * Silences static-analysis checks that this wide constructor and the single branching invoke would
 * otherwise trigger.
 */
@Suppress(
    "ViewModelForwarding",
    "LongParameterList",
    "LongMethod",
    "CyclomaticComplexMethod",
    "CognitiveComplexMethod",
)
/**
 * The nullable controllers switch features off. A null library leaves the media tab blank. A null
 * assistant or translator passes null strings to the home screen, so those entries get no text.
 */
internal class MainShellTabContent(
    private val graph: AppGraph,
    private val news: NewsController,
    private val wallet: WalletController,
    private val warranty: WarrantyController,
    private val strings: ShellStrings,
    private val deviceStrings: DeviceStrings,
    private val homeStrings: HomeStrings,
    private val library: LibraryController?,
    private val catalogue: CatalogueController,
    private val scope: CoroutineScope,
    private val versionName: String,
    private val supportStrings: SupportStrings?,
    private val generation: MutableIntState,
    private val user: MutableState<UserDto?>,
    private val overlay: MutableState<Overlay?>,
    private val assistant: AssistantController?,
    private val translator: TranslatorController?,
    private val mediaList: LazyListState,
    private val supportState: State<TicketListState>,
) {
    /** Содержимое выбранной вкладки внутри AnimatedContent. */
    @Suppress("LongMethod")
    @Composable
    operator fun AnimatedContentScope.invoke(shown: Tab) {
        // Each tab shows at most one screen. The MEDIA branch shows nothing when library is null.
        when (shown) {
            // Keying on generation throws away HomeScreen and everything it remembered whenever
            // the counter changes. For example, going from 3 to 4 rebuilds the screen from
            // scratch, even if the tab stays the same.
            Tab.HOME -> key(generation.intValue) {
                HomeScreen(
                    devices = graph.devices,
                    userName = user.value?.displayName,
                    news = news,
                    wallet = wallet,
                    warranty = warranty,
                    onAddDevice = { overlay.value = Overlay.Add },
                    connectedGadgets = graph.connectedGadgets,
                    onControl = { overlay.value = Overlay.Control(it) },
                    onBonuses = { overlay.value = Overlay.Bonuses },
                    onPromo = { overlay.value = Overlay.PromoCodes },
                    onWarranty = { overlay.value = Overlay.Warranty },
                    onSubscriptions = { overlay.value = Overlay.Subscriptions },
                    assistantStrings = graph.assistantStrings.takeIf { assistant != null },
                    onAssistant = { overlay.value = Overlay.Assistant },
                    translatorStrings = graph.translatorStrings.takeIf { translator != null },
                    onTranslator = { overlay.value = Overlay.Translator },
                    strings = strings,
                    deviceStrings = deviceStrings,
                    strings2 = homeStrings,
                )
            }
            // This uses the same generation key as HOME, so bumping the counter resets both tabs
            // together.
            Tab.DEVICES -> key(generation.intValue) {
                DeviceListScreen(
                    graph.devices,
                    onControl = { overlay.value = Overlay.Control(it) },
                    onAdd = { overlay.value = Overlay.Add },
                    deviceStrings = deviceStrings,
                )
            }
            // The also block runs only for a non-null library. Its return value is unused and
            // serves only as the null check.
            Tab.MEDIA -> library?.also { lib ->
                MediaScreen(
                    library = lib,
                    player = graph.mediaPlayer,
                    strings = graph.mediaStrings,
                    onOpenPlaylist = { overlay.value = Overlay.PlaylistOpen(it) },
                    state = mediaList,
                )
            }
            // Item handling is launched on the passed-in scope rather than run inline in the click
            // callback. Its lifetime therefore follows that scope, not this tab's composition.
            Tab.CATALOGUE ->
                CatalogueScreen(catalogue, onOpen = { item -> scope.launch { handleCatalogueItem(graph, item, overlay) } }, deviceStrings = deviceStrings)
            // Reading supportState.value.unread here lets the unread badge update when the ticket
            // list state changes. The supportStrings passed on may be null.
            Tab.SETTINGS -> AccountScreen(
                user = user.value,
                versionName = versionName,
                strings = strings,
                onLogout = { scope.launch { settingsAction(graph) } },
                unread = supportState.value.unread,
                strings1 = supportStrings,
                onOpenSupport = { overlay.value = Overlay.Support },
            )
        }
    }
}
