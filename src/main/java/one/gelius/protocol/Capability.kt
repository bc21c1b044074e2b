/*
 * Lists device feature flags, each tied to a string key, with a reverse lookup from key to
 * constant.
 */
package one.gelius.protocol

/** Feature flags, looked up by their stable [key]. */
public enum class Capability(public val key: String) {
    BATTERY("battery"),
    STEPS("steps"),
    HEART_RATE("heart_rate"),
    SLEEP("sleep"),
    SPO2("spo2"),
    EQUALIZER("equalizer"),
    WATCHFACE("watchface"),
    FIND_DEVICE("find_device"),
    NOTIFICATIONS("notifications"),
    OTA("ota"),
    GAME_MODE("game_mode"),
    WATER_EJECT("water_eject"),
    DUST_CLEANING("dust_cleaning"),
    GESTURES("gestures");

    public companion object {
        /**
         * Built once from entries, so fromKey is a map lookup; keys must stay distinct, or a later
         * entry would replace an earlier one.
         */
        private val byKey = entries.associateBy { it.key }
        /**
         * Gives null for an unknown key: fromKey("ota") is OTA, but fromKey("OTA") is null because
         * matching is case-sensitive.
         */
        public fun fromKey(key: String): Capability? = byKey[key]
    }
}
