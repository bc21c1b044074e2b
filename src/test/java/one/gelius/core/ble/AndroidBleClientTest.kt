/*
 * Tests the Android BLE client on Robolectric's Bluetooth shadows, building it through
 * BleClientFactory. availability reports an unsupported adapter first, then Bluetooth off, then
 * missing permissions, and becomes READY once requestAccess gets them. scan filters adverts by
 * service and reports each address once. connect emits its states, while services, write and
 * notifications act on the GATT it opened. ready covers the usual case of an enabled adapter with
 * both permissions granted.
 */
package one.gelius.core.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

@RunWith(RobolectricTestRunner::class)
class AndroidBleClientTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use asks the system service for the adapter again.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val permissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    private fun ready(): BleClient {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(*permissions)
        return BleClientFactory(app).create()
    }

    @Test
    fun availabilityFollowsAdapterAndPermissionsAndAccessAsksForTheMissingOnes() = runTest {
        // This is static shadow state, and it is set back to true before the test goes on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        assertEquals(BleAvailability.UNSUPPORTED, BleClientFactory(app).create().availability.first())
        ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        shadowOf(adapter).setEnabled(false)
        val asked = mutableListOf<String>()
        // The requester records what it was asked for and grants it, standing in for the system
        // dialog.
        val client = BleClientFactory(app, object : BlePermissionRequester {
            override suspend fun request(permissions: List<String>) {
                asked += permissions
                shadowOf(app).grantPermissions(*permissions.toTypedArray())
            }
        }).create()
        // Bluetooth off is reported although the permissions are also missing.
        assertEquals(BleAvailability.BLUETOOTH_OFF, client.availability.first())
        shadowOf(adapter).setEnabled(true)
        // The adapter is on, but BLUETOOTH_SCAN and BLUETOOTH_CONNECT are not granted yet.
        assertEquals(BleAvailability.PERMISSION_DENIED, client.availability.first())
        client.requestAccess()
        // requestAccess asked for exactly the two missing permissions, in this order.
        assertEquals(permissions.toList(), asked)
        assertEquals(BleAvailability.READY, client.availability.first())
    }

    @Test
    fun scanSeesEachAdvertisingPeerOnceWithItsAdvert() = runTest(UnconfinedTestDispatcher()) {
        val client = ready()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(advert("00:11:22:33:44:55", -50, withService = true))
        scanner.addScanResult(advert("00:11:22:33:44:55", -80, withService = true))
        scanner.addScanResult(advert("66:77:88:99:AA:BB", -60, withService = false))
        val seen = mutableListOf<DiscoveredDevice>()
        backgroundScope.launch { client.scan(listOf(SERVICE.toString())).toList(seen) }
        // single fails if the second advert from the same address was reported again, or if the
        // peer without the service got through the filter.
        val peer = seen.single()
        assertEquals("00:11:22:33:44:55", peer.id)
        assertEquals("Buds", peer.name)
        assertEquals(listOf(SERVICE.toString()), peer.serviceUuids)
        // manufacturerData is keyed by the vendor id as an Int.
        assertArrayEquals(byteArrayOf(7, 8), peer.manufacturerData[0xB822])
    }

    @Test
    fun connectNegotiatesMtuThenWritesAndHearsNotifications() = runTest(UnconfinedTestDispatcher()) {
        val client = ready()
        val device = adapter.getRemoteDevice(ADDRESS)
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val control = BluetoothGattCharacteristic(CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        val events = BluetoothGattCharacteristic(EVENTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        service.addCharacteristic(control)
        service.addCharacteristic(events)
        // The interceptor adds the service whenever a GATT connection is made, so service
        // discovery can find it.
        shadowOf(device).setGattConnectionInterceptor { shadowOf(it).addDiscoverableService(service) }
        val states = mutableListOf<ConnectionState>()
        backgroundScope.launch { client.connect(ADDRESS).toList(states) }
        // Only the connection change is simulated, yet the states must end at Connected(517).
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals(listOf(ConnectionState.Connecting, ConnectionState.Connected(517)), states)
        // Each characteristic carries a single property, named from its Android flag.
        assertEquals(listOf("write", "notify"), client.services(ADDRESS).single().characteristics.map { it.properties.single() })

        val gatt = shadowOf(device).bluetoothGatts.single()
        assertTrue(client.write(ADDRESS, CONTROL.toString(), byteArrayOf(1, 2)).isSuccess)
        // The shadow keeps the last bytes written, which shows the payload reached the
        // characteristic.
        assertArrayEquals(byteArrayOf(1, 2), shadowOf(gatt).latestWrittenBytes)
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        // Once the shadow reports GATT_FAILURE, write returns a failed Result instead of throwing.
        assertTrue(client.write(ADDRESS, CONTROL.toString(), byteArrayOf(3)).isFailure)
        // A characteristic UUID the device does not have also gives a failure.
        assertTrue(client.write(ADDRESS, UUID.randomUUID().toString(), byteArrayOf(3)).isFailure)

        val heard = mutableListOf<ByteArray>()
        backgroundScope.launch { client.notifications(ADDRESS, EVENTS.toString()).toList(heard) }
        // A change on control does not reach a stream opened for events. Only the events bytes
        // arrive.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, control, byteArrayOf(9))
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, events, byteArrayOf(4, 5))
        assertArrayEquals(byteArrayOf(4, 5), heard.single())
    }

    @Test
    fun connectFailsOnGattErrorAndEnds() = runTest(UnconfinedTestDispatcher()) {
        val client = ready()
        val states = mutableListOf<ConnectionState>()
        val job = backgroundScope.launch { client.connect(ADDRESS).toList(states) }
        // A failing status together with STATE_DISCONNECTED turns the attempt into
        // Failed(DeviceUnreachable).
        shadowOf(adapter.getRemoteDevice(ADDRESS)).simulateGattConnectionChange(GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(listOf(ConnectionState.Connecting, ConnectionState.Failed(BleError.DeviceUnreachable)), states)
        // The connect flow completes after Failed, so its collecting job is done.
        assertTrue(job.isCompleted)
    }

    /**
     * Builds a ScanResult from raw advert bytes, so the client parses them as it would on a
     * device.
     */
    private fun advert(address: String, rssi: Int, withService: Boolean): ScanResult {
        // Flags, the 16-bit service list (0xFFF0), the name "Buds", vendor 0xB822's bytes 7 and 8.
        val service = if (withService) byteArrayOf(3, 0x03, 0xF0.toByte(), 0xFF.toByte()) else byteArrayOf()
        val bytes = byteArrayOf(2, 0x01, 0x06) + service + byteArrayOf(5, 0x09) + "Buds".toByteArray() +
            byteArrayOf(5, 0xFF.toByte(), 0x22, 0xB8.toByte(), 7, 8)
        // The RSSI given here is not asserted, so the test does not show which advert for an
        // address is kept.
        return ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), rssi, 0L)
    }

    private companion object {
        const val ADDRESS = "A1:B2:C3:D4:E5:F6"
        /**
         * Passed as the status of the failed connection change.
         */
        const val GATT_ERROR = 133
        /**
         * 16-bit UUIDs written in the Bluetooth base UUID form. SERVICE is the one advertised, and
         * CONTROL and EVENTS belong to it.
         */
        val SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val CONTROL: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val EVENTS: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    }
}
