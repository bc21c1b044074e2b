/*
 * Lists the hardware addresses of Bluetooth devices connected through the A2DP and headset
 * profiles. It returns nothing unless the permission is granted and Bluetooth is on; it then
 * queries each profile in turn, suspending until its proxy callback delivers the connected
 * devices. Both queries share one two-second limit.
 */
package one.gelius.android

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import one.gelius.feature.devices.ConnectedGadgets
import kotlin.coroutines.resume

/**
 * The Android [ConnectedGadgets]: the A2DP and headset devices the system is
 * currently linked to, via `getProfileProxy`.
 */
class AndroidConnectedGadgets(context: Context) : ConnectedGadgets {

    private val app = context.applicationContext

    override suspend fun addresses(): Set<String> {
        val adapter = readyAdapter() ?: return emptySet()
        // If either profile has not answered in time, the whole result is empty, including any
        // devices the first profile already returned.
        val devices = withTimeoutOrNull(ANSWER_TIMEOUT_MILLIS) {
            buildList {
                addAll(devicesOn(adapter, BluetoothProfile.A2DP))
                addAll(devicesOn(adapter, BluetoothProfile.HEADSET))
            }
        } ?: emptyList()
        // Upper-casing and collecting into a set means a device on both profiles counts once.
        return devices.mapTo(mutableSetOf()) { it.address.uppercase() }
    }

    private fun readyAdapter(): BluetoothAdapter? {
        val adapter = app.getSystemService(BluetoothManager::class.java)?.adapter ?: return null
        return adapter.takeIf { allowed() && it.isEnabled }
    }

    // `getConnectedDevices` needs BLUETOOTH_CONNECT on Android 12+; without it there is no adapter to use.
    private fun allowed(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    private suspend fun devicesOn(adapter: BluetoothAdapter, profile: Int): List<BluetoothDevice> =
        suspendCancellableCoroutine { continuation ->
            val listener = object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(type: Int, proxy: BluetoothProfile) {
                    val devices = try {
                        proxy.connectedDevices
                    } catch (_: Throwable) {
                        emptyList()
                    }
                    // The proxy is closed as soon as its list has been read.
                    adapter.closeProfileProxy(type, proxy)
                    // After a timeout cancels the wait, a late callback must not resume the
                    // continuation.
                    if (continuation.isActive) continuation.resume(devices)
                }

                // A disconnect does not end the wait; only the timeout does.
                override fun onServiceDisconnected(type: Int) = Unit
            }
            // A refused or throwing request resumes with an empty list at once instead of waiting
            // for the timeout.
            val asked = runCatching { adapter.getProfileProxy(app, listener, profile) }.getOrDefault(false)
            if (!asked && continuation.isActive) continuation.resume(emptyList())
        }

    private companion object {
        const val ANSWER_TIMEOUT_MILLIS = 2_000L
    }
}
