package one.gelius.feature.devices.earbuds

/**
 * Последняя известная точка наушников.
 */
data class GeoFix(
    val latitude: Double,
    val longitude: Double,
    /** Радиус неточности в метрах; null, если не известен. */
    val accuracyMeters: Float?,
    /** Момент фиксации, epoch ms. */
    val atMillis: Long,
)
