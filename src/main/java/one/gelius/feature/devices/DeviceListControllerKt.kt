@file:JvmName("DeviceListControllerKt")

package one.gelius.feature.devices

import one.gelius.core.network.asApiError

/**
 * Errors that are not API errors all map to UNEXPECTED.
 */
fun Throwable.toMessage(): DeviceMessage =
    asApiError()?.toDeviceMessage() ?: DeviceMessage.UNEXPECTED
