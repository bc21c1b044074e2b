package one.gelius.android

import android.content.Context
import android.content.SharedPreferences
import one.gelius.feature.devices.earbuds.GeoFix
import one.gelius.feature.devices.earbuds.LastSeenStore

/**
 * [LastSeenStore] backed by SharedPreferences: the last location fix recorded for a
 * device, kept under keys prefixed with the device key.
 */
class PreferencesLastSeenStore(
    context: Context,
) : LastSeenStore {
    private val prefs = context.getSharedPreferences("earbuds_last_seen", Context.MODE_PRIVATE)

    override fun load(deviceKey: String): GeoFix? {
        // The ".at" key alone marks a stored fix, since save writes all four keys in one edit.
        if (!prefs.contains("$deviceKey.at")) return null
        // Doubles live as raw bits in longs, because SharedPreferences has no double type;
        // fromBits restores them exactly.
        return GeoFix(
            latitude = Double.fromBits(prefs.getLong("$deviceKey.lat", 0L)),
            longitude = Double.fromBits(prefs.getLong("$deviceKey.lon", 0L)),
            accuracyMeters = prefs.getFloat("$deviceKey.acc", Float.NaN).takeUnless { it.isNaN() },
            atMillis = prefs.getLong("$deviceKey.at", 0L),
        )
    }

    override fun save(
        deviceKey: String,
        fix: GeoFix,
    ) {
        // One edit commits all keys together; apply() writes asynchronously.
        prefs.edit()
            .putLong("$deviceKey.lat", fix.latitude.toRawBits())
            .putLong("$deviceKey.lon", fix.longitude.toRawBits())
            // A NaN float stands in for a missing accuracy.
            .putFloat("$deviceKey.acc", fix.accuracyMeters ?: Float.NaN)
            .putLong("$deviceKey.at", fix.atMillis)
            .apply()
    }
}
