package one.gelius.app

import one.gelius.core.ble.BleClient
import one.gelius.core.network.AssistantApi
import one.gelius.feature.assistant.AssistantStrings
import one.gelius.feature.assistant.ukrainianAssistantStrings
import one.gelius.feature.auth.AuthRepository
import one.gelius.feature.devices.CatalogueRepository
import one.gelius.feature.devices.ConnectedGadgets
import one.gelius.feature.devices.DeviceRepository
import one.gelius.feature.devices.VendorLinkFactory
import one.gelius.feature.devices.earbuds.EarbudsPlatform
import one.gelius.feature.home.NewsRepository
import one.gelius.feature.home.WalletRepository
import one.gelius.feature.media.LocalMusic
import one.gelius.feature.media.MediaPlayer
import one.gelius.feature.media.MediaRepository
import one.gelius.feature.media.MediaStrings
import one.gelius.feature.media.NoMediaPlayer
import one.gelius.feature.media.ukrainianMediaStrings
import one.gelius.feature.support.SupportRepository
import one.gelius.feature.translate.TranslationPlatform
import one.gelius.feature.translate.TranslatorStrings
import one.gelius.feature.translate.ukrainianTranslatorStrings

/** App-scoped dependency graph: one HTTP client + session, shared by every feature module. */
class AppGraph(
    val auth: AuthRepository,
    val devices: DeviceRepository,
    val catalogue: CatalogueRepository,
    val news: NewsRepository,
    val wallet: WalletRepository,
    val support: SupportRepository,
    val ble: BleClient,
    val vendorLinks: VendorLinkFactory? = null,
    val earbudsPlatform: EarbudsPlatform? = null,
    val connectedGadgets: ConnectedGadgets? = null,
    val translation: TranslationPlatform? = null,
    val translatorStrings: TranslatorStrings = ukrainianTranslatorStrings,
    val media: MediaRepository? = null,
    val mediaPlayer: MediaPlayer = NoMediaPlayer,
    val localMusic: LocalMusic? = null,
    val mediaStrings: MediaStrings = ukrainianMediaStrings,
    val assistant: AssistantApi? = null,
    val assistantStrings: AssistantStrings = ukrainianAssistantStrings,
)
