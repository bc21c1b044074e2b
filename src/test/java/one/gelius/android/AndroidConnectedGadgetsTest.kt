/*
 * Robolectric test: it enables the shadow Bluetooth adapter and grants the BLUETOOTH_CONNECT
 * permission. It then registers a shadow A2DP proxy holding one connected device and checks that
 * AndroidConnectedGadgets reports exactly that device's address.
 */
package one.gelius.android

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class AndroidConnectedGadgetsTest {
    @Test
    fun returnsTheConnectedA2dpDeviceAddress() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The proxy is created as a shadow instance and handed to the adapter, so an A2DP profile
        // request gets it back.
        val a2dp = Shadow.newInstanceOf(BluetoothA2dp::class.java)
        shadowOf(a2dp).addDevice(adapter.getRemoteDevice("A1:B2:C3:D4:E5:F6"), BluetoothProfile.STATE_CONNECTED)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        // Exactly one address is expected, as a set.
        assertEquals(setOf("A1:B2:C3:D4:E5:F6"), AndroidConnectedGadgets(app).addresses())
    }
}
