package one.gelius.feature.devices

import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.network.ApiError

/**
 * The one place an [ApiError] becomes words on the gadget pages. A code covered below keeps its
 * own reading; anything else lands on [DeviceMessage.UNEXPECTED] rather than leaking the
 * server's text through.
 */
fun ApiError.toDeviceMessage(): DeviceMessage = when (this) {
    is ApiError.Network -> DeviceMessage.NO_CONNECTION
    is ApiError.Malformed -> DeviceMessage.UNEXPECTED
    // An object, so it is matched by equality rather than by type.
    ApiError.SessionExpired -> DeviceMessage.SESSION_ENDED
    is ApiError.Http -> when (code) {
        "device_not_found" -> DeviceMessage.NOT_FOUND
        "serial_already_bound" -> DeviceMessage.ALREADY_REGISTERED
        "device_not_supported" -> DeviceMessage.MODEL_NOT_SUPPORTED
        "invalid_settings" -> DeviceMessage.SETTINGS_REJECTED
        "settings_conflict" -> DeviceMessage.SETTINGS_CHANGED_ELSEWHERE
        "too_many_requests" -> DeviceMessage.TOO_MANY_ATTEMPTS
        "invalid_refresh_token" -> DeviceMessage.SESSION_ENDED
        else -> DeviceMessage.UNEXPECTED
    }
}

/**
 * Only SYNC_LATER reads as information; every other message, UNEXPECTED included, shows as an
 * error.
 */
fun DeviceMessage.bannerTone(): BannerTone =
    if (this == DeviceMessage.SYNC_LATER) {
        BannerTone.INFO
    } else {
        BannerTone.ERROR
    }
