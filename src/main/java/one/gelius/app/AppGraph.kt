/*
 * Wires networking and feature repositories into one graph. buildAppGraph creates one ApiCache,
 * one SessionManager and one HTTP client, then hands them to the APIs and repositories. It packs
 * those with the caller's platform services into AppGraph, a plain holder of shared instances. The
 * session and the accounts API depend on each other, so the API is assigned only after the session
 * exists; the session's refresh callback reads it only when invoked. Ending the session clears the
 * shared API cache.
 */
package one.gelius.app

import io.ktor.client.engine.HttpClientEngine
import one.gelius.core.ble.BleClient
import one.gelius.core.network.AccountsApi
import one.gelius.core.network.ApiCache
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.AssistantApi
import one.gelius.core.network.CatalogueApi
import one.gelius.core.network.ContentApi
import one.gelius.core.network.DevicesApi
import one.gelius.core.network.LoyaltyApi
import one.gelius.core.network.MediaApi
import one.gelius.core.network.RefreshedTokens
import one.gelius.core.network.SessionManager
import one.gelius.core.network.SupportApi
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryResponseCache
import one.gelius.core.storage.ResponseCache
import one.gelius.core.storage.TokenStorage
import one.gelius.feature.assistant.AssistantStrings
import one.gelius.feature.assistant.ukrainianAssistantStrings
import one.gelius.feature.auth.AuthRepository
import one.gelius.feature.auth.DeviceDescription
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

/**
 * Builds the app graph: one HTTP client + session, shared by every repository.
 * [catalogueLocale] is passed to the catalogue, news and wallet repositories.
 */
fun buildAppGraph(
    engine: HttpClientEngine,
    storage: TokenStorage,
    apiConfig: ApiConfig,
    device: DeviceDescription,
    ble: BleClient,
    catalogueLocale: String = "uk",
    vendorLinks: VendorLinkFactory? = null,
    earbudsPlatform: EarbudsPlatform? = null,
    connectedGadgets: ConnectedGadgets? = null,
    translation: TranslationPlatform? = null,
    mediaPlayer: MediaPlayer = NoMediaPlayer,
    localMusic: LocalMusic? = null,
    responseCache: ResponseCache = InMemoryResponseCache(),
): AppGraph {
    // Forward-declared: the session's refresh callback needs the API, which in turn needs the session.
    lateinit var api: AccountsApi
    /**
     * This single cache is shared by the media, catalogue, news, wallet, support and device
     * repositories. Clearing it when the session ends therefore drops every one of their cached
     * responses.
     */
    val cache = ApiCache(store = responseCache)
    /**
     * refreshTokens reads api only when it runs, and api is assigned a few lines below. Invoking
     * it before that assignment would throw UninitializedPropertyAccessException.
     */
    val session = SessionManager(
        storage = storage,
        refreshTokens = { refreshToken ->
            api.refresh(refreshToken).map {
                // Copies the refresh response onto the session's token type, passing expiresIn
                // through unchanged as expiresInSeconds.
                RefreshedTokens(
                    accessToken = it.accessToken,
                    refreshToken = it.refreshToken,
                    expiresInSeconds = it.expiresIn,
                )
            }
        },
        // The API cache is cleared together with the session.
        onSessionEnded = cache::clear,
    )
    /**
     * One client built from the engine and config serves every API constructed below.
     */
    val client = createHttpClient(engine, apiConfig)
    /**
     * Assigning api here completes the forward declaration before the graph is returned to any
     * caller.
     */
    api = AccountsApi(client, session)
    /**
     * Media, catalogue and content APIs receive only the client, with no session.
     */
    val mediaApi = MediaApi(client)
    val media = MediaRepository(mediaApi, cache)
    /**
     * This same instance is exposed as AppGraph.assistant.
     */
    val assistantApi = AssistantApi(client, session)
    val authRepository = AuthRepository(api, session, device)
    val catalogueApi = CatalogueApi(client)
    val catalogue = CatalogueRepository(catalogueApi, catalogueLocale, cache)
    val newsRepository = NewsRepository(ContentApi(client), catalogueLocale, cache)
    /**
     * Unlike ContentApi, LoyaltyApi is given the session.
     */
    val walletRepository = WalletRepository(LoyaltyApi(client, session), catalogueLocale, cache)
    val supportRepository = SupportRepository(SupportApi(client, session), cache)
    /**
     * The device repository also receives the app version taken from the device description.
     */
    val deviceRepository = DeviceRepository(DevicesApi(client, session), device.appVersion, cache)
    /**
     * The translator, media and assistant string bundles are not passed, so AppGraph's Ukrainian
     * defaults apply. The optional platform services pass through as given and stay null when the
     * caller omits them.
     */
    return AppGraph(
        auth = authRepository,
        devices = deviceRepository,
        catalogue = catalogue,
        news = newsRepository,
        wallet = walletRepository,
        support = supportRepository,
        ble = ble,
        vendorLinks = vendorLinks,
        earbudsPlatform = earbudsPlatform,
        connectedGadgets = connectedGadgets,
        translation = translation,
        media = media,
        mediaPlayer = mediaPlayer,
        localMusic = localMusic,
        assistant = assistantApi,
    )
}
