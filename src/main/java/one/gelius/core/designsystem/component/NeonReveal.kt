package one.gelius.core.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.delay
import one.gelius.core.designsystem.GeliusMotion

/** Ждёт 70 мс на каждую позицию по порядку, затем доводит прогресс до 1. */
internal suspend fun revealStep(
    progress: Animatable<Float, AnimationVector1D>,
    order: Int
) {
    // The delay grows with order, so order 3 starts 210 ms in; order 0 starts at once, and a
    // negative order gives no wait.
    delay(order * 70L)
    progress.animateTo(1f, animationSpec = GeliusMotion.emphasis())
}
