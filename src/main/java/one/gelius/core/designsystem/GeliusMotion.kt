/*
 * Central animation timings and curves: quick() and normal() build fixed-length tweens from the
 * millisecond constants with the standard curve, while emphasis() returns a spring.
 */
package one.gelius.core.designsystem

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

object GeliusMotion {
    const val QUICK_MILLIS: Int = 140
    const val NORMAL_MILLIS: Int = 240
    const val SLOW_MILLIS: Int = 380

    val standard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    val decelerate: Easing = CubicBezierEasing(0f, 0f, 0f, 1f)

    fun <T> quick(): FiniteAnimationSpec<T> = tween(QUICK_MILLIS, easing = standard)

    fun <T> normal(): FiniteAnimationSpec<T> = tween(NORMAL_MILLIS, easing = standard)

    /**
     * A spring has no fixed duration, and a damping ratio below 1 lets the value overshoot
     * slightly before settling.
     */
    fun <T> emphasis(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.72f, stiffness = 400f)
}
