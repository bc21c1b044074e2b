package one.gelius.feature.devices.earbuds

/**
 * Состояние поиска наушников: фаза, обратный отсчёт в секундах и разовое сообщение.
 */

data class FindState(
    val phase: FindPhase = FindPhase.IDLE,
    val secondsLeft: Int = 0,
    val message: EarbudsMessage? = null,
)
