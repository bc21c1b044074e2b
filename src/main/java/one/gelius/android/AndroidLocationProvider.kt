package one.gelius.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import one.gelius.feature.devices.earbuds.GeoFix
import one.gelius.feature.devices.earbuds.LocationProvider

/**
 * One-shot "where am I" for laying a pin, on Android.
 *
 * Two paths, in order:
 *  1. ask each enabled provider for a **fresh** fix ([LocationManagerCompat.getCurrentLocation]), taking the first answer;
 *  2. fall back to a **recent** last-known fix (anything under ten minutes old) if there was no fresh fix in time.
 *
 * The permission is only checked, never requested, so when the user has not granted location this simply returns null.
 */
class AndroidLocationProvider(private val context: Context) : LocationProvider {

    /**
     * Returns null without touching the providers when the location service is absent or neither
     * fine nor coarse permission is granted.
     */
    override suspend fun current(): GeoFix? {
        val manager = (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
            ?.takeIf { hasPermission() }
            ?: return null
        return locate(manager)
    }

    private suspend fun locate(manager: LocationManager): GeoFix? {
        // Only ask providers that are actually on: a dead GPS would just run the timeout out.
        val providers = PREFERRED
            .filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }

        // The first provider to give a fresh fix within the timeout wins; otherwise the first recent last-known one.
        val fix = withTimeoutOrNull(FRESH_FIX_TIMEOUT_MILLIS) {
            // Providers are tried one after another, not in parallel, so a slow network request
            // can use up the whole twelve seconds before GPS is asked; the timeout cancels
            // whichever request is pending.
            providers.firstNotNullOfOrNull { requestFix(manager, it) }
        } ?: providers.firstNotNullOfOrNull { recent(manager, it) }

        // Accuracy is passed as null rather than 0 when the fix carries none, so a missing value
        // is never read as a perfect one.
        return fix?.let {
            GeoFix(
                it.latitude,
                it.longitude,
                if (it.hasAccuracy()) it.accuracy else null,
                it.time,
            )
        }
    }

    /**
     * Either grant is enough, since coarse permission still lets the network provider answer.
     */
    private fun hasPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * One fresh fix from one provider, `null` if the provider cannot give one. Cancelling the caller cancels the request.
     */
    internal suspend fun requestFix(manager: LocationManager, provider: String): Location? =
        suspendCancellableCoroutine { cont ->
            val signal = CancellationSignal()
            // Registered before the request starts, so a cancellation that arrives during the call
            // still cancels the platform request.
            cont.invokeOnCancellation { signal.cancel() }
            try {
                LocationManagerCompat.getCurrentLocation(
                    manager,
                    provider,
                    signal,
                    ContextCompat.getMainExecutor(context),
                ) { location ->
                    if (cont.isActive) cont.resume(location)   // one-shot
                }
            } catch (_: Throwable) {
                // The isActive check keeps a second resume from throwing if the callback already
                // ran or the caller was cancelled.
                if (cont.isActive) cont.resume(null)           // provider vanished between check and call
            }
        }

    /**
     * The newest fix a provider still holds, if it happened recently enough to be worth reusing.
     */
    private fun recent(manager: LocationManager, provider: String): Location? {
        val last = runCatching { manager.getLastKnownLocation(provider) }.getOrNull() ?: return null
        // For example, a fix stamped 9 minutes ago passes and one stamped 11 minutes ago does not;
        // a clock set backwards gives a negative age, which also passes.
        return last.takeIf { System.currentTimeMillis() - (it.time) <= RECENT_MILLIS }
    }

    private companion object {
        /**
         * Network comes first because it usually answers faster indoors, and with the sequential
         * fresh-fix loop this order decides who gets the time.
         */
        val PREFERRED = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)

        /** How long to wait for a fresh fix before settling for a recent one. */
        const val FRESH_FIX_TIMEOUT_MILLIS = 12_000L

        /** How old a last-known fix may be and still be reused. */
        const val RECENT_MILLIS = 10 * 60_000L
    }
}
