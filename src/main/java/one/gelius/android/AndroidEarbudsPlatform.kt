package one.gelius.android

import android.content.Context
import one.gelius.feature.devices.earbuds.Clock
import one.gelius.feature.devices.earbuds.EarbudsPlatform
import one.gelius.feature.devices.earbuds.LastSeenStore
import one.gelius.feature.devices.earbuds.LocationProvider
import one.gelius.feature.devices.earbuds.TonePlayer

/**
 * The complete set of platform seams for earbuds discovery on Android.
 *
 * One call wires every Android implementation of the [EarbudsPlatform] ports.
 */
fun androidEarbudsPlatform(context: Context): EarbudsPlatform {
    // Every port gets the application context, so none of them keeps an Activity alive.
    val app = context.applicationContext
    // The clock reads wall time in milliseconds since the epoch.
    return EarbudsPlatform(
        tones = AudioTrackTonePlayer(),
        location = AndroidLocationProvider(app),
        lastSeen = PreferencesLastSeenStore(app),
        clock = Clock { System.currentTimeMillis() },
    )
}
