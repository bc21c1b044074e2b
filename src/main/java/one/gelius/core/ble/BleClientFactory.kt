package one.gelius.core.ble

import android.content.Context

/**
 * Wires the platform BLE transport: binds [AndroidBleClient] to the application context.
 */
class BleClientFactory(private val context: Context, private val permissions: BlePermissionRequester? = null) {
    fun create(): BleClient {
        // The application context is passed so the client does not hold on to an activity; a null
        // requester is passed through unchanged.
        return AndroidBleClient(context.applicationContext, permissions)
    }
}
