/*
 * Immutable value bundling one item's position, height, timing durations, rise offset, angles and
 * integer order.
 */
package one.gelius.core.designsystem.component

internal data class Place(
    val height: Float,
    val x: Float,
    val y: Float,
    val hoverSeconds: Float,
    val swaySeconds: Float,
    val riseDp: Float,
    val leanDegrees: Float,
    val stanceDegrees: Float,
    val glintSeconds: Float,
    val order: Int,
)
