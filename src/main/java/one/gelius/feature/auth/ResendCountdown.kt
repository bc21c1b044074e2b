/*
 * Counts down whole seconds on the caller's scope, reporting each value to the callback; start
 * replaces any running countdown and stop cancels it.
 */
package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Drives the "resend code in Ns" countdown. */
class ResendCountdown(
    private val scope: CoroutineScope,
    private val onSecondsChanged: (Int) -> Unit,
) {
    private var job: Job? = null

    fun start(seconds: Int) {
        job?.cancel()
        // Reports the start value at once, clamped to 0; start(3) reports 3, then 2, 1, 0 a second
        // apart.
        onSecondsChanged(seconds.coerceAtLeast(0))
        if (seconds <= 0) return
        job = scope.launch {
            var remaining = seconds
            while (remaining > 0 && isActive) {
                delay(SECOND_MILLIS)
                remaining -= 1
                onSecondsChanged(remaining)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private companion object {
        const val SECOND_MILLIS = 1000L
    }
}
