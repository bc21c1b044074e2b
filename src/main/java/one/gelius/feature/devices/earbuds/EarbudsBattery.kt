package one.gelius.feature.devices.earbuds

import one.gelius.protocol.codec.BatteryLevel

/**
 * Battery levels of a pair of earbuds — and of the case holding the buds when one is reported.
 *
 * Any part can be unknown, so the panel shows exactly what is known instead of inventing 0%.
 *
 * @property left left earbud, or null while unknown.
 * @property right right earbud, or null while unknown.
 * @property case charging case, or null while unknown.
 * @property overall single level reported when no per-part detail is available.
 */
data class EarbudsBattery(
    val left: BatteryLevel? = null,
    val right: BatteryLevel? = null,
    val case: BatteryLevel? = null,
    val overall: BatteryLevel? = null,
) {
    /** True once anything is known, so the panel can substitute a placeholder for "nothing yet". */
    fun isKnown(): Boolean = left != null || right != null || case != null || overall != null

    /**
     * The overall level when neither [left] nor [right] is known, otherwise null.
     */
    val headline: BatteryLevel? get() = if (left != null || right != null) null else overall
}
