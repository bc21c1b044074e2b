package one.gelius.feature.devices.earbuds

/**
 * The battery the screen should render, and when it was read. [keptAtMillis] is non-null only
 * when the readings shown are remembered rather than fresh, so the cards can say how old they
 * are.
 */
data class BatteryShown(
    val battery: EarbudsBattery?,
    val keptAtMillis: Long?,
)
