/*
 * Pairs a string key with a strength defaulting to 0.5.
 */
package one.gelius.core.designsystem.component

data class RadarBlip(
    val key: String,
    val strength: Float = 0.5f,
)
