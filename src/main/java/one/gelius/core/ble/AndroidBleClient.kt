package one.gelius.core.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The [BleClient] over android.bluetooth. Each [connect] holds one GATT connection, keyed by the
 * device address, until its collector stops.
 */
class AndroidBleClient(
    private val context: Context,
    private val permissions: BlePermissionRequester?,
) : BleClient {

    private val links = ConcurrentHashMap<String, Link>()

    private val adapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    /** Scan and connect need BLUETOOTH_SCAN / BLUETOOTH_CONNECT from Android 12 on, location before. */
    private val needed: List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    override val availability: Flow<BleAvailability> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(current())
            }
        }
        trySend(current())
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        awaitClose { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged()

    override suspend fun requestAccess() {
        val missing = missing()
        if (missing.isNotEmpty()) permissions?.request(missing)
    }

    override suspend fun bondedDevices(): List<DiscoveredDevice> {
        if (current() != BleAvailability.READY) return emptyList()
        // A bonded device carries no signal reading, so its rssi is 0.
        return adapter?.bondedDevices.orEmpty().map {
            DiscoveredDevice(it.address, it.name, 0, it.uuids.orEmpty().map(ParcelUuid::toString))
        }
    }

    override fun scan(serviceUuids: List<String>): Flow<DiscoveredDevice> = callbackFlow {
        val scanner = adapter?.takeIf { current() == BleAvailability.READY }?.bluetoothLeScanner
            ?: throw IllegalStateException("BLE scan unavailable: ${current()}")
        // DiscoveredDevice equals by id, so each peer is sent once whatever its later adverts say.
        val seen = mutableSetOf<DiscoveredDevice>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val device = result.toDevice()
                if (seen.add(device)) trySend(device)
            }

            override fun onScanFailed(errorCode: Int) {
                close(IOException("BLE scan failed: $errorCode"))
            }
        }
        val filters = serviceUuids.map { ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(it)).build() }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(filters, settings, callback)
        awaitClose { scanner.stopScan(callback) }
    }

    override fun connect(deviceId: String): Flow<ConnectionState> = flow {
        emit(ConnectionState.Connecting)
        when (current()) {
            BleAvailability.READY -> emitAll(open(deviceId))
            BleAvailability.PERMISSION_DENIED -> emit(ConnectionState.Failed(BleError.PermissionDenied))
            else -> emit(ConnectionState.Failed(BleError.BluetoothOff))
        }
    }

    override suspend fun requestMtu(deviceId: String, mtu: Int): Int {
        val link = links[deviceId] ?: return DEFAULT_MTU
        return link.ask(link.mtu) { link.gatt.requestMtu(mtu) }.also { link.mtu = it }
    }

    @Suppress("DEPRECATION")
    override suspend fun write(deviceId: String, characteristicUuid: String, payload: ByteArray): Result<Unit> {
        val link = links[deviceId] ?: return Result.failure(IOException("$deviceId is not connected"))
        val characteristic = link.characteristic(characteristicUuid)
            ?: return Result.failure(IOException("$characteristicUuid not found on $deviceId"))
        val status = link.ask(BluetoothGatt.GATT_FAILURE) {
            characteristic.value = payload
            link.gatt.writeCharacteristic(characteristic)
        }
        return if (status == BluetoothGatt.GATT_SUCCESS) Result.success(Unit) else Result.failure(IOException("GATT write status $status"))
    }

    override fun notifications(deviceId: String, characteristicUuid: String): Flow<ByteArray> = flow {
        val link = links[deviceId] ?: return@flow
        val characteristic = link.characteristic(characteristicUuid) ?: return@flow
        // Notifications are switched on only once this collector listens, so none is lost.
        val incoming = link.incoming.onSubscription { link.enable(characteristic) }
        // The collection ends once the link it listens on is closed.
        val ended = flow<ByteArray?> { link.closed.await(); emit(null) }
        val values = incoming.filter { it.first == characteristic.uuid }.map { it.second }
        emitAll(merge(values, ended).takeWhile { it != null }.filterNotNull())
    }

    override fun services(deviceId: String): List<GattService> =
        links[deviceId]?.gatt?.services.orEmpty().map { service ->
            GattService(
                service.uuid.toString(),
                service.characteristics.map { c ->
                    GattCharacteristic(c.uuid.toString(), PROPERTIES.filter { c.properties and it.first != 0 }.map { it.second })
                },
            )
        }

    private fun missing(): List<String> =
        needed.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    private fun current(): BleAvailability {
        val adapter = adapter ?: return BleAvailability.UNSUPPORTED
        return when {
            !adapter.isEnabled -> BleAvailability.BLUETOOTH_OFF
            missing().isNotEmpty() -> BleAvailability.PERMISSION_DENIED
            else -> BleAvailability.READY
        }
    }

    /** Connects, discovers the services and negotiates the MTU before reporting Connected. */
    private fun open(deviceId: String): Flow<ConnectionState> = callbackFlow {
        val link = Link(this)
        val device = adapter!!.getRemoteDevice(deviceId)
        link.gatt = device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE)
        links[deviceId] = link
        awaitClose {
            links.remove(deviceId, link)
            link.closed.complete(Unit)
            link.gatt.disconnect()
            link.gatt.close()
        }
    }

    /** One GATT connection: its callbacks, the MTU in effect and the one operation in flight. */
    private class Link(private val states: ProducerScope<ConnectionState>) : BluetoothGattCallback() {
        lateinit var gatt: BluetoothGatt
        var mtu = DEFAULT_MTU
        val incoming = MutableSharedFlow<Pair<UUID, ByteArray>>(extraBufferCapacity = INCOMING_BUFFER)
        val closed = CompletableDeferred<Unit>()
        private val busy = Mutex()
        private var answer: CompletableDeferred<Int>? = null

        fun characteristic(uuid: String): BluetoothGattCharacteristic? =
            gatt.services.firstNotNullOfOrNull { it.getCharacteristic(UUID.fromString(uuid)) }

        /**
         * Android runs one GATT operation at a time: [start] it and wait for its callback's
         * answer, or [fallback] when the stack refuses it or never answers.
         */
        suspend fun ask(fallback: Int, start: () -> Boolean): Int = busy.withLock {
            val pending = CompletableDeferred<Int>().also { answer = it }
            if (!start()) return@withLock fallback
            withTimeoutOrNull(ANSWER_TIMEOUT_MILLIS) { pending.await() } ?: fallback
        }

        @Suppress("DEPRECATION")
        suspend fun enable(characteristic: BluetoothGattCharacteristic) {
            gatt.setCharacteristicNotification(characteristic, true)
            val descriptor = characteristic.getDescriptor(CLIENT_CONFIG) ?: return
            ask(BluetoothGatt.GATT_FAILURE) {
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when {
                status != BluetoothGatt.GATT_SUCCESS -> {
                    states.trySend(ConnectionState.Failed(BleError.DeviceUnreachable))
                    states.close()
                }
                newState == BluetoothProfile.STATE_CONNECTED -> gatt.discoverServices()
                newState == BluetoothProfile.STATE_DISCONNECTED -> {
                    states.trySend(ConnectionState.Disconnected)
                    states.close()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                states.trySend(ConnectionState.Failed(BleError.ServiceNotFound))
                states.close()
                return
            }
            states.launch {
                mtu = ask(mtu) { gatt.requestMtu(MAX_MTU) }
                states.send(ConnectionState.Connected(mtu))
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            answer?.complete(if (status == BluetoothGatt.GATT_SUCCESS) mtu else this.mtu)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            answer?.complete(status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            answer?.complete(status)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            incoming.tryEmit(characteristic.uuid to value)
        }

        /** Before Android 13 the value arrives on the characteristic. */
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.value)
        }
    }

    private companion object {
        /** The ATT default, in effect until a larger MTU is negotiated. */
        const val DEFAULT_MTU = 23

        /** The largest ATT MTU Android negotiates. */
        const val MAX_MTU = 517

        const val ANSWER_TIMEOUT_MILLIS = 5_000L

        const val INCOMING_BUFFER = 64

        /** The Client Characteristic Configuration descriptor that switches notifications on. */
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        val PROPERTIES = listOf(
            BluetoothGattCharacteristic.PROPERTY_READ to "read",
            BluetoothGattCharacteristic.PROPERTY_WRITE to "write",
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE to "writeWithoutResponse",
            BluetoothGattCharacteristic.PROPERTY_NOTIFY to "notify",
            BluetoothGattCharacteristic.PROPERTY_INDICATE to "indicate",
        )
    }
}

private fun ScanResult.toDevice(): DiscoveredDevice {
    val record = scanRecord
    val vendor = record?.manufacturerSpecificData
    return DiscoveredDevice(
        id = device.address,
        name = record?.deviceName,
        rssi = rssi,
        serviceUuids = record?.serviceUuids.orEmpty().map(ParcelUuid::toString),
        manufacturerData = vendor?.let { data -> (0 until data.size()).associate { data.keyAt(it) to data.valueAt(it) } }.orEmpty(),
        advertisement = record?.bytes,
    )
}
