package one.gelius.feature.devices.earbuds

/**
 * The earbuds panel's user-facing strings.
 *
 * Each caller resolves the strings and passes the finished values in.
 */
interface EarbudsStrings {
    /**
     * Every property holds finished text that the panel shows as it is; only the functions below
     * take values to format.
     */
    val reconnect: String
    val notConnected: String
    val connecting: String
    val connected: String
    /**
     * Labels for each battery part, matching the left, right, case and overall fields of
     * EarbudsBattery.
     */
    val batteryLeft: String
    val batteryRight: String
    val batteryCase: String
    val batteryOverall: String
    val batteryUnknown: String
    val batteryWaiting: String
    val toolsTitle: String
    val noiseTitle: String
    val modeSwitching: String
    val modeSwitchFailed: String
    /**
     * Equalizer texts; eqPresetName supplies the preset labels, so none of those live here.
     */
    val equalizerTitle: String
    val equalizerWaiting: String
    val equalizerCustomize: String
    val equalizerHint: String
    val equalizerCustom: String
    val equalizerReset: String
    val back: String
    /**
     * Texts for the find-my-buds ring; findAutoStop gives the countdown that goes with them.
     */
    val findTitle: String
    val findSubtitle: String
    val findStart: String
    val findStop: String
    val findStarting: String
    val findRinging: String
    val findHint: String
    val moreOptions: String
    /**
     * Texts for the last-seen location; lastSeenAge and accuracy format its age and precision.
     */
    val lastSeenTitle: String
    val lastSeenRefresh: String
    val lastSeenRefreshing: String
    val lastSeenExplain: String
    val lastSeenNone: String
    val openInMaps: String
    val mapDescription: String
    val cancel: String
    /**
     * Texts for the dust and water cleaning cycles; cleaningSecondsLeft gives the countdown that
     * goes with them.
     */
    val cleaningTitle: String
    val cleaningSubtitle: String
    val cleaningDust: String
    val cleaningDustHint: String
    val cleaningWater: String
    val cleaningWaterHint: String
    val cleaningWarning: String
    val cleaningStart: String
    val cleaningRunning: String
    val cleaningStopAction: String
    /**
     * Texts for gesture bindings; the numbered gesture and earbud labels come from the functions
     * below.
     */
    val gesturesTitle: String
    val gesturesSubtitle: String
    val gestureLeftEar: String
    val gestureRightEar: String
    val gesturesReadOnly: String
    val gesturesWaiting: String
    val gesturesChoose: String
    val gesturesConfirm: String
    val gesturesCancel: String
    val diagnostics: String
    val close: String
    val removeDevice: String
    val removeTitle: String
    val removeBody: String
    val removeConfirm: String

    // Parameterised strings, formatted by the caller.

    /** A percentage, e.g. "85%". */
    fun percent(value: Int): String

    /** A location accuracy, e.g. "±20 m". */
    fun accuracy(meters: Int): String

    /** A battery level read aloud, e.g. "Left earbud 85 percent". */
    fun batteryDescription(part: String, percent: Int?, charging: Boolean): String

    /** A cached battery reading, with how long ago it was taken. */
    fun batteryLastKnown(ago: String): String

    /** Seconds remaining of an automatic find stop, e.g. "Stops automatically in 90 s". */
    fun findAutoStop(seconds: Int): String

    /** Seconds left in a cleaning cycle. */
    fun cleaningSecondsLeft(seconds: Int): String

    /** A signed gain for an equaliser band, e.g. "+3 dB". */
    fun gain(db: Int): String

    /** Human label for a built-in equalizer preset id. */
    fun eqPresetName(id: String): String

    /** How long ago the buds were last seen. */
    fun lastSeenAge(age: Age): String

    /** The sentence for a panel message. */
    fun message(message: EarbudsMessage): String

    /** Label for touch gesture [number]. */
    fun gestureTouch(number: Int): String

    /** Label for function gesture [number]. */
    fun gestureFunction(number: Int): String

    /** Label for earbud [number]. */
    fun gestureEarbud(number: Int): String

    /** Raw gesture data, for diagnostics. */
    fun gesturesRawData(data: String): String
}
