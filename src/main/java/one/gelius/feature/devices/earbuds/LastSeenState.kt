package one.gelius.feature.devices.earbuds

/**
 * UI-состояние блока «Последнее местоположение».
 */
data class LastSeenState(
    val fix: GeoFix? = null,
    /** Идёт запрос позиции с наушников. */
    val refreshing: Boolean = false,
    /** Позицию с наушников получить не удалось. */
    val unavailable: Boolean = false,
)
