package one.gelius.feature.devices

import one.gelius.core.network.dto.BatteryReadingDto
import one.gelius.core.network.dto.DeviceDto
import one.gelius.core.network.dto.KeptBatteryDto
import one.gelius.core.network.dto.WarrantyDto
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.protocol.codec.BatteryLevel

/**
 * Storage keys; changing one leaves whatever was kept under the old key unread.
 */
private const val DEVICES_KEY = "devices.list"
private const val PROFILES_KEY = "devices.profiles"
private const val WARRANTY_KEY = "devices.warranty"

/**
 * The model name comes from the DTO's name field, kept apart from the owner's displayName.
 */
internal fun DeviceDto.toGadget(): Gadget =
    Gadget(
        id = id,
        serial = serialNumber,
        modelCode = modelCode,
        displayName = displayName,
        modelName = name,
        firmware = firmwareVersion,
        battery = batteryPercent,
        imageUrl = catalogue.imageUrl,
        settingsRevision = settingsRevision,
    )

/**
 * Any status outside the three known ones becomes UNKNOWN rather than failing the mapping.
 */
internal fun WarrantyDto.toWarranty(): GadgetWarranty =
    GadgetWarranty(
        deviceId = deviceId,
        displayName = displayName,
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
