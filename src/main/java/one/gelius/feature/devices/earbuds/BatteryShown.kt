package one.gelius.feature.devices.earbuds

import one.gelius.core.network.Cached

/**
 * The battery the screen should render, and when it was read. [keptAtMillis] is non-null only
 * when the readings shown are remembered rather than fresh, so the cards can say how old they
 * are.
 */
data class BatteryShown(
    val battery: EarbudsBattery?,
    val keptAtMillis: Long?,
)

/** Fresh preferred, else remembered, else the live value as it is. */
fun batteryToShow(live: EarbudsBattery?, kept: Cached<EarbudsBattery>?): BatteryShown =
    when {
        // A live value only wins if it is known. A connected but silent device falls back to the
        // remembered one.
        live != null && live.isKnown() -> BatteryShown(live, null)
        // Keeping the remembered time lets the cards show the age.
        kept != null -> BatteryShown(kept.value, kept.atMillis)
        else -> BatteryShown(live, null) // unknown or empty, nothing remembered
    }
