package one.gelius.android

import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.feature.devices.earbuds.EqReference
import one.gelius.feature.devices.earbuds.EqState
import one.gelius.feature.devices.earbuds.KeyBinding
import one.gelius.feature.devices.earbuds.clampGain
import one.gelius.feature.devices.earbuds.readingOrNull

/**
 * Mappings from the JieLi SDK's models to the feature model ([EarbudsBattery],
 * [EqState], [KeyBinding]).
 */

/**
 * Battery figures for the left pod, the right pod and the case. Each raw quantity
 * goes to [readingOrNull] together with its charging flag.
 */
internal fun batteryOf(info: ADVInfoResponse): EarbudsBattery =
    EarbudsBattery(
        readingOrNull(info.leftDeviceQuantity, info.isLeftCharging),
        readingOrNull(info.rightDeviceQuantity, info.isRightCharging),
        readingOrNull(info.chargingBinQuantity, info.isDeviceCharging),
    )

/**
 * The device's EQ. The gain count picks the frequencies: the device's own list when
 * it has as many entries, else the reference bands when the count matches theirs,
 * and anything else stays unknown so no frequency gets shown against the wrong gain.
 */
internal fun stateOf(info: EqInfo): EqState? {
    // A device that reports no gains gives no EQ state at all.
    val gains = info.value ?: return null
    // A missing frequency list counts as empty, so only the reference bands can then match.
    val listed = info.freqs?.toList() ?: emptyList()
    val freqs = when {
        // The device's own list wins whenever its size fits, even if the reference size fits too.
        listed.size == gains.size -> listed
        // The reference bands are used only when their count equals the gain count.
        gains.size == EqReference.FREQUENCIES_HZ.size -> EqReference.FREQUENCIES_HZ
        else -> return null
    }
    // Gains are clamped one by one; the frequencies pass through unchanged.
    return EqState(frequencies = freqs, gainsDb = gains.map(::clampGain))
}

/** The device's key bindings, or null when it reports none. */
internal fun gesturesOf(info: ADVInfoResponse): List<KeyBinding>? =
    info.keySettingsList
        ?.map { KeyBinding(it.keyNum, it.action, it.function) }
        ?.takeIf { it.isNotEmpty() }

/** One line summarising a device's bindings. */
internal fun describeGestures(bindings: List<KeyBinding>?): String =
    bindings?.joinToString { "${it.key}/${it.action}/${it.function}" } ?: "none"
