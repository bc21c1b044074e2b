package one.gelius.feature.devices

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.DevicesApi
import one.gelius.core.network.dto.BatteryReadingDto
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.network.dto.DeviceProfileDto
import one.gelius.core.network.dto.DeviceSettingsDto
import one.gelius.core.network.dto.KeptBatteryDto
import one.gelius.core.network.dto.WarrantyDto
import one.gelius.core.network.map
import one.gelius.core.network.nowMillis
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.protocol.DeviceProfile
import one.gelius.protocol.codec.BatteryLevel

/**
 * Storage keys; changing one leaves whatever was kept under the old key unread.
 */
private const val DEVICES_KEY = "devices.list"
private const val PROFILES_KEY = "devices.profiles"
private const val WARRANTY_KEY = "devices.warranty"

/**
 * When a [cache] is supplied, the gadget list, the warranty cards, each
 * gadget's settings and battery and the profile catalogue are kept, so they
 * can be shown again without a request.
 */
class DeviceRepository(
    private val api: DevicesApi,
    private val appVersion: String,
    private val cache: ApiCache? = null,
) {
    /**
     * Shared with cachedWarranty so writes and reads use the same format under the same key.
     */
    private val warrantySerializer: KSerializer<List<WarrantyDto>> = ListSerializer(WarrantyDto.serializer())
    private val devicesSerializer: KSerializer<List<DeviceDto>> = ListSerializer(DeviceDto.serializer())

    /**
     * The cache holds the DTOs rather than GadgetWarranty, so cachedWarranty maps them the same
     * way on read.
     */
    suspend fun warranty(): Result<List<GadgetWarranty>> =
        api
            .warranty()
            .also { result ->
                result.getOrNull()?.let { cache?.write(WARRANTY_KEY, warrantySerializer, it) }
            }.map { cards -> cards.map { it.toWarranty() } }

    fun cachedWarranty(): Cached<List<GadgetWarranty>>? =
        cache?.read(WARRANTY_KEY, warrantySerializer)?.map { cards -> cards.map { it.toWarranty() } }

    /**
     * The device list as the cache last saw it. Null without a cache or
     * before a list was kept.
     */
    fun cachedDevices(): Cached<List<Gadget>>? =
        cache?.read(DEVICES_KEY, devicesSerializer)?.map { dtos -> dtos.map { it.toGadget() } }

    /**
     * The cache's clock, or the system clock when there is no cache.
     */
    fun now(): Long = cache?.now() ?: nowMillis()

    /**
     * Whether a snapshot written at [atMillis] is still within [ttlMillis];
     * always false without a cache.
     */
    fun isFresh(
        atMillis: Long,
        ttlMillis: Long,
    ): Boolean = cache?.isFresh(atMillis, ttlMillis) ?: false

    /**
     * The kept warranty list is not updated here, so cachedWarranty may still show the card as not
     * activated.
     */
    suspend fun activateWarranty(deviceId: String): Result<GadgetWarranty> =
        api.activateWarranty(deviceId).map { it.toWarranty() }

    /**
     * A failed request leaves the previous kept list untouched.
     */
    suspend fun devices(): Result<List<Gadget>> =
        api
            .list()
            .also { result ->
                result.getOrNull()?.let { cache?.write(DEVICES_KEY, devicesSerializer, it) }
            }.map { it.map(DeviceDto::toGadget) }

    /**
     * Only the lists are forgotten; a new gadget has no settings or battery kept yet.
     */
    suspend fun bind(
        serialNumber: String,
        modelCode: String,
        name: String = "",
    ): Result<Gadget> = api.bind(serialNumber, modelCode, name).onSuccess { forgetLists() }.map { it.toGadget() }

    /**
     * Rename leaves the kept list as it was, so cachedDevices may show the old name until
     * devices() runs again.
     */
    suspend fun rename(
        deviceId: String,
        name: String,
    ): Result<Gadget> = api.rename(deviceId, name).map { it.toGadget() }

    /**
     * Unbinds the gadget. On success the kept lists and this gadget's kept
     * settings and battery are forgotten.
     */
    suspend fun release(deviceId: String): Result<Unit> =
        api.release(deviceId).onSuccess {
            // Both lists and this gadget's entries are forgotten only on success; a failed release
            // keeps everything kept.
            forgetLists()
            cache?.forget(settingsKey(deviceId))
            cache?.forget(batteryKey(deviceId))
        }

    /** Binding or releasing a gadget makes both kept lists stale. */
    private fun forgetLists() {
        cache?.forget(DEVICES_KEY)
        cache?.forget(WARRANTY_KEY)
    }

    /**
     * Only the raw DTO is kept, without the profile; the profile is looked up again on each call
     * and may be null.
     */
    suspend fun settings(
        deviceId: String,
        modelCode: String,
    ): Result<GadgetSettings> =
        api
            .settings(deviceId)
            .also { result ->
                result.getOrNull()?.let { cache?.write(settingsKey(deviceId), DeviceSettingsDto.serializer(), it) }
            }.map { dto ->
                GadgetSettings(
                    values = dto.values,
                    revision = dto.revision,
                    profile = profileFor(modelCode),
                )
            }

    /**
     * expectedRevision is sent to the server with the values; the kept settings are replaced only
     * with the server's answer, never with the values passed in.
     */
    suspend fun saveSettings(
        deviceId: String,
        modelCode: String,
        values: Map<String, JsonElement>,
        expectedRevision: Int,
    ): Result<GadgetSettings> =
        api
            .updateSettings(deviceId, values, expectedRevision)
            .also { result ->
                result.getOrNull()?.let { cache?.write(settingsKey(deviceId), DeviceSettingsDto.serializer(), it) }
            }.map { dto ->
                GadgetSettings(
                    values = dto.values,
                    revision = dto.revision,
                    profile = profileFor(modelCode),
                )
            }

    /** The setting values as the cache last saw them. */
    fun cachedSettingValues(deviceId: String): Map<String, JsonElement>? =
        cache?.read(settingsKey(deviceId), DeviceSettingsDto.serializer())?.value?.values

    /**
     * Keys are per gadget, so release must forget each by the same deviceId it was written with.
     */
    private fun settingsKey(deviceId: String): String = "devices.settings.$deviceId"

    private fun batteryKey(deviceId: String): String = "devices.battery.$deviceId"

    fun keptBattery(deviceId: String): Cached<EarbudsBattery>? =
        cache?.read(batteryKey(deviceId), KeptBatteryDto.serializer())?.map(KeptBatteryDto::toBattery)

    fun keepBattery(
        deviceId: String,
        battery: EarbudsBattery,
    ) {
        // An unknown battery is never written, so a reading with no data cannot replace the last
        // known one.
        if (battery.isKnown()) cache?.write(batteryKey(deviceId), KeptBatteryDto.serializer(), battery.toDto())
    }

    /**
     * Null until the first successful fetch; never cleared, so the catalogue is fetched at most
     * once per repository after a success.
     */
    private var profileCache: Map<String, DeviceProfile>? = null
    private val profilesSerializer: KSerializer<List<DeviceProfileDto>> = ListSerializer(DeviceProfileDto.serializer())

    /**
     * The profile for [modelCode], or null when the catalogue has none.
     */
    suspend fun profileFor(modelCode: String): DeviceProfile? = profiles()[modelCode]

    private suspend fun profiles(): Map<String, DeviceProfile> {
        // Fast path without the lock; profileCache is only ever set from null to a full map, so a
        // non-null read is always a complete catalogue.
        profileCache?.let { return it }
        // Double-checked under the lock: callers that waited while another call fetched return
        // that result here instead of sending a second request.
        profileLock.withLock {
            profileCache?.let { return it }
            val fetched = api.profiles(appVersion)
            // Only a successful response is kept; a failed fetch leaves the earlier kept catalogue
            // in place for the fallback below.
            fetched.getOrNull()?.let { cache?.write(PROFILES_KEY, profilesSerializer, it) }
            val fresh =
                fetched.map { dtos ->
                    dtos.mapNotNull(::decodeProfile).associateBy(DeviceProfile::modelCode)
                }
            // The kept catalogue is a working fallback, never a cached success:
            // the next call tries the server again, and one good response
            // clears every earlier failure.
            fresh.onSuccess { profileCache = it }
            // On failure the kept catalogue is returned but not stored in profileCache, so callers
            // may get an empty map when nothing was kept.
            return fresh.getOrElse { keptProfiles() }
        }
    }

    /** The catalogue the cache last saw — possibly empty, possibly out of date. */
    private fun keptProfiles(): Map<String, DeviceProfile> =
        cache
            ?.read(PROFILES_KEY, profilesSerializer)
            ?.value
            .orEmpty()
            .mapNotNull(::decodeProfile)
            .associateBy(DeviceProfile::modelCode)

    /** The profile from the in-memory or kept catalogue, without a request. */
    fun cachedProfile(modelCode: String): DeviceProfile? = (profileCache ?: keptProfiles())[modelCode]

    /**
     * Guards only the fetch in profiles(); cachedProfile reads profileCache without it.
     */
    private val profileLock = Mutex()

    /**
     * A profile that fails to decode yields null and is dropped by mapNotNull, so one bad entry
     * never loses the rest of the catalogue.
     */
    private fun decodeProfile(dto: DeviceProfileDto): DeviceProfile? =
        runCatching {
            // The four top-level fields override any same-named keys in the document, because the
            // right-hand map wins in Map plus.
            lenient.decodeFromJsonElement(
                DeviceProfile.serializer(),
                JsonObject(
                    dto.document +
                        mapOf(
                            "model_code" to JsonPrimitive(dto.modelCode),
                            "profile_version" to JsonPrimitive(dto.profileVersion),
                            "codec_family" to JsonPrimitive(dto.codecFamily),
                            "min_app_version" to JsonPrimitive(dto.minAppVersion),
                        ),
                ),
            )
        }.getOrNull()

    private companion object {
        // Unknown fields are ignored so a newer catalogue still decodes.
        val lenient = Json { ignoreUnknownKeys = true }
    }
}

/**
 * The model name comes from the DTO's name field, kept apart from the owner's displayName.
 */
internal fun DeviceDto.toGadget(): Gadget =
    Gadget(
        id = id,
        serialNumber = serialNumber,
        modelCode = modelCode,
        displayName = displayName,
        name = name,
        firmwareVersion = firmwareVersion,
        batteryPercent = batteryPercent,
        imageUrl = catalogue.imageUrl,
        settingsRevision = settingsRevision,
    )

/**
 * Any status outside the three known ones becomes UNKNOWN rather than failing the mapping.
 */
internal fun WarrantyDto.toWarranty(): GadgetWarranty =
    GadgetWarranty(
        deviceId = deviceId,
        name = displayName,
        imageUrl = imageUrl,
        state = when (status) {
            "active" -> WarrantyState.ACTIVE
            "not_activated" -> WarrantyState.NOT_ACTIVATED
            "expired" -> WarrantyState.EXPIRED
            else -> WarrantyState.UNKNOWN
        },
        endsAt = endsAt,
        daysLeft = daysLeft,
    )

/**
 * Battery readings pass both ways with the same percent and charging values, so a reading kept and
 * read back stays equal.
 */
private fun BatteryLevel.toDto(): BatteryReadingDto =
    BatteryReadingDto(percent, charging)

private fun BatteryReadingDto.toLevel(): BatteryLevel =
    BatteryLevel(percent, charging)

/**
 * Each earbud, the case and the overall level may be null and stay null through the round trip.
 */
private fun EarbudsBattery.toDto(): KeptBatteryDto =
    KeptBatteryDto(left?.toDto(), right?.toDto(), case?.toDto(), overall?.toDto())

internal fun KeptBatteryDto.toBattery(): EarbudsBattery =
    EarbudsBattery(left?.toLevel(), right?.toLevel(), case?.toLevel(), overall?.toLevel())