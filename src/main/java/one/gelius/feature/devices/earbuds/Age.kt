package one.gelius.feature.devices.earbuds

/**
 * How old a battery reading is, coarse enough to read at a glance ("just now", "5 min ago").
 */
sealed interface Age {
    /** Read just now. */
    data object JustNow : Age

    /** A whole number of minutes. */
    data class Minutes(val count: Int) : Age

    /** A whole number of hours. */
    data class Hours(val count: Int) : Age

    /** A whole number of days. */
    data class Days(val count: Int) : Age
}
