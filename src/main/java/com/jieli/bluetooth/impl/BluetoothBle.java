/*
 * Manages Bluetooth Low Energy GATT connections to several devices at once, storing one BleDevice
 * record per MAC address in bleDevices and forwarding every GATT event to registered listeners
 * through listenerHelper. A connection is built as a chain. connectBLEDevice opens the GATT and
 * marks the device connecting (3), and a successful connection-state callback starts service
 * discovery. handleServicesDiscovered queues the notify/indicate characteristics, and
 * enableNextCharacteristic and handleNotificationStatus enable them one descriptor write at a
 * time. dealWithBleConnected then optionally starts bonding and marks the device connected (1).
 * Each asynchronous step is guarded by a handler timeout message processed in handleTaskMessage,
 * and some disconnects become a delayed reconnect through pendingConnectParam and MSG_RECONNECT.
 * updateConnectionState cancels timers, chooses the device in use and starts or stops the
 * SendBleDataThread that queues asynchronous writes.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;
import com.jieli.bluetooth.bean.ble.BleDevice;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.constant.GattError;
import com.jieli.bluetooth.impl.callback.OnBtBleListenerHelper;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBle;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.tool.ble.SendBleDataThread;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.UuidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * BLE side of the Bluetooth layer: pairing events arrive through pairListener, GATT events through
 * gattCallback, and timers through handleTaskMessage. Connection and pairing bookkeeping lives in
 * the fields below and is changed from those callbacks and from the public API.
 */
public class BluetoothBle extends BluetoothBase implements IBluetoothBle {

    /**
     * Used both to query and start pairing (startBleBond) and as the source of adapter and bond
     * events, via the listener registered in the constructor and removed in destroy.
     */
    public final IBluetoothPair pairManager;
    /**
     * Created lazily when a device reaches state 1 or 4 and cleared by its own onEnd callback, so
     * null means no writer thread is running and asynchronous writes are rejected.
     */
    public SendBleDataThread sendDataThread;
    public final OnBtBleListenerHelper listenerHelper;//连接和命令接收回调帮助类
    /**
     * Time the current pairing attempt began; the bond-failure handler only retries failures that
     * arrive within 5000 ms of it.
     */
    public long bondStartTime;
    /**
     * Failures counted for the current pairing; reset by startBleBond when a different device
     * starts bonding and by onBondResult once a final result is reported.
     */
    public int bondFailedCount;
    /**
     * Only one device is tracked as bonding at a time; bond events for any other device are
     * ignored by pairListener.
     */
    public volatile BluetoothDevice bondingDevice;
    /**
     * Device and parameters of the one reconnect that may be pending; set before a delayed
     * MSG_RECONNECT is posted and cleared when that device's state leaves connecting.
     */
    public volatile ConnectBleParam pendingConnectParam;
    /**
     * Keyed by BluetoothDevice.getAddress(), so two BluetoothDevice objects with the same MAC
     * share one record; a record is removed whenever its device goes to state 0 or 2.
     */
    public final Map<String, BleDevice> bleDevices = Collections.synchronizedMap(new HashMap<>());
    /**
     * A single queue serves all devices, so it is cleared at each service discovery and whenever a
     * device record is removed; it holds the characteristics still waiting for notification to be
     * enabled, head first.
     */
    public final Queue<BleCharacteristic> characteristicQueue = new LinkedList<>();
    /**
     * Handler message codes; the timeout ones carry the BluetoothDevice as msg.obj, while
     * MSG_RECONNECT carries a ConnectBleParam.
     */
    public static final int MSG_CONNECT_TIMEOUT = 0x3001;
    public static final int MSG_DISCOVER_SERVICES_TIMEOUT = 0x3002;
    public static final int MSG_ADJUST_MTU_TIMEOUT = 0x3003;
    public static final int MSG_DISCONNECT_TIMEOUT = 0x3004;
    public static final int MSG_RECONNECT = 0x3005;
    /**
     * Milliseconds between a disconnect that qualifies for retry and the MSG_RECONNECT attempt.
     */
    public static final int RECONNECT_DELAY = 2000;

    public final OnBtDevicePairListener pairListener = new OnBtDevicePairListener() {
        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {

        }

        @Override
        public void onAdapterStatus(boolean enable, boolean connected) {
            // When the adapter turns off, no GATT callbacks can be expected, so every record is
            // dropped and listeners are told the connected devices are gone.
            if (!enable) closeAllConnections();
        }

        @Override
        public void onBtDeviceBond(BluetoothDevice device, int bondStatus) {
            // Only the device started by startBleBond is followed; bondingDevice being null or
            // another device makes this a no-op.
            if (!BluetoothUtil.deviceEquals(bondingDevice, device)) return;
            JL_Log.d(TAG, "onBondStatus", "status : " + bondStatus + ", device : " + printDeviceInfo(device));
            if (bondStatus == BluetoothDevice.BOND_BONDED) {//连接绑定成功/已配对
                onBondResult(device, bondStatus);
            } else if (bondStatus == BluetoothDevice.BOND_NONE) {//配对失败，则重启配对。
                // A retry is allowed when this failure arrives within 5 s of bondStartTime and
                // bondFailedCount is at most 3; the calling thread sleeps 500 ms first.
                // startBleBond resets both fields only when it is not restarting the pairing in
                // progress.
                long dt = Math.abs(CommonUtil.getCurrentTime() - bondStartTime);
                bondFailedCount++;
                if (dt < 5000 && bondFailedCount <= 3) {
                    SystemClock.sleep(500);
                    if (startBleBond(device)) {
                        JL_Log.d(TAG, "onBondStatus", "restart bond device. failedCount : " + bondFailedCount);
                        return;
                    }
                }
                // Retries are exhausted or the restart failed: the failure is reported (which also
                // clears the bonding record) and the BLE link is torn down.
                onBondResult(device, BluetoothDevice.BOND_NONE);
                // If disconnectBLEDevice refuses, forceDisconnectBleDevice still moves the device
                // to state 2 so the record is removed.
                forceDisconnectBleDevice(device);
            } else {
                onBondResult(device, bondStatus);
            }
        }

        @Override
        public void onPairError(BluetoothDevice device, BaseError error) {
            // A pairing error ends the attempt like a BOND_NONE result, but without retrying or
            // disconnecting.
            if (BluetoothUtil.deviceEquals(bondingDevice, device)) {
                onBondResult(device, BluetoothDevice.BOND_NONE);
            }
        }
    };

    /**
     * Every callback first drops events with a null gatt, device or service, then informs the
     * raw-event listeners before running the internal handling that advances the connection chain.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (gatt == null || characteristic == null) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (device == null || gattService == null) return;
            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicChanged", CommonUtil.formatString("<<< device = %s, service = %s, characteristic = %s,\n data = [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), CHexConver.byte2HexStr(data)));
            // The raw GATT event and a decoded (device, service, characteristic, data)
            // notification are sent as two separate listener calls.
            listenerHelper.onCharacteristicChanged(gatt, characteristic);
            listenerHelper.onBleDataNotify(device, serviceUUID, characteristicUUID, data);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (gatt == null || characteristic == null) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (device == null || gattService == null) return;
            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicRead", CommonUtil.formatString("<<< device = %s, service = %s, characteristic = %s,\n data = [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), CHexConver.byte2HexStr(data)));
            listenerHelper.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (gatt == null || characteristic == null) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (device == null || gattService == null) return;
            // Raw listeners are told first; the writer thread is woken afterwards through
            // notifyWriteStatus, and then the decoded write-status listeners are informed.
            listenerHelper.onCharacteristicWrite(gatt, characteristic, status);
            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicWrite", CommonUtil.formatString(">>> device = %s, service = %s, characteristic = %s, status = %d,\n data : [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), status, CHexConver.byte2HexStr(data)));
            notifyWriteStatus(device, serviceUUID, characteristicUUID, status, data);
            listenerHelper.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            listenerHelper.onConnectionStateChange(gatt, status, newState);
            JL_Log.i(TAG, "onConnectionStateChange", CommonUtil.formatString("device : %s, status : %d, newState : %d.",
                    printDeviceInfo(device), status, newState));
            // All connection-state logic, including reconnect decisions, is in
            // handleBleConnection.
            handleBleConnection(gatt, device, status, newState);
        }

        //隐藏的BluetoothGattCallback回调
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            JL_Log.w(TAG, "onConnectionUpdated", CommonUtil.formatString("device : %s, interval : %d, latency : %d, timeout : %d, status : %d.",
                    printDeviceInfo(device), interval, latency, timeout, status));
            // Connection-parameter updates are only logged and forwarded; they do not change any
            // stored state.
            listenerHelper.onConnectionUpdatedCallback(gatt, interval, latency, timeout, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (gatt == null || descriptor == null) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (device == null || characteristic == null) return;
            listenerHelper.onDescriptorWrite(gatt, descriptor, status);
            UUID characteristicUUID = characteristic.getUuid();
            BluetoothGattService gattService = characteristic.getService();
            UUID serviceUUID = gattService != null ? gattService.getUuid() : null;
            JL_Log.d(TAG, "onDescriptorWrite", CommonUtil.formatString("device : %s, serviceUUID : %s, characteristicUuid : %s, status : %d.",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), status));
            // Descriptor writes drive the notification-enabling queue: a success moves to the next
            // queued characteristic, a failure disconnects. serviceUUID is null when the
            // characteristic has no service.
            handleNotificationStatus(device, serviceUUID, characteristicUUID, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            listenerHelper.onMtuChanged(gatt, mtu, status);
            // The callback reports the full ATT MTU; 3 is subtracted to store a payload size, e.g.
            // mtu 247 becomes 244, which mirrors the +3 added in requestBleMtu.
            int realMtu = mtu - 3;
            JL_Log.i(TAG, "onMtuChanged", "device : " + printDeviceInfo(device) + ", real mtu = " + realMtu + ", status = " + status);
            handleMtuChanged(device, realMtu, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            JL_Log.d(TAG, "onPhyRead", CommonUtil.formatString("device = %s, txPhy = %d, rxPhy = %d, status = %d",
                    device, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            JL_Log.d(TAG, "onPhyUpdate", CommonUtil.formatString("device =%s, txPhy = %d, rxPhy = %d, status = %d",
                    gatt.getDevice(), txPhy, rxPhy, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            JL_Log.v(TAG, "onReliableWriteCompleted", "device : " + device);
            listenerHelper.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            // The discovery timeout is cancelled before handling so a late timer cannot run
            // handleServicesDiscovered a second time.
            removeTimeTask(MSG_DISCOVER_SERVICES_TIMEOUT);
            BluetoothUtil.printBleGattServices(device, gatt, status);
            handleServicesDiscovered(gatt, status);
        }
    };

    /**
     * pairManager must be non-null; checkNotNull enforces this before the pair listener is
     * registered.
     */
    public BluetoothBle(Context context, IBluetoothPair pairManager, BluetoothOption option) {
        super(context, option);
        this.pairManager = CommonUtil.checkNotNull(pairManager);
        this.listenerHelper = new OnBtBleListenerHelper();
        this.pairManager.addOnBtDevicePairListener(pairListener);
    }

    @Override
    public void addOnBtBleListener(OnBtBleListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public int connectBLEDevice(BluetoothDevice device) {
        // Builds the connection parameters from the global BluetoothOption, forcing LE transport
        // and the 1M PHY, then delegates to the two-argument connectBLEDevice.
        BluetoothOption option = getBluetoothOption();
        BleConnectParam param = new BleConnectParam()
                .setMandatoryUseBLE(option.isMandatoryUseBLE())
                .setMtu(option.getMtu())
                .setReconnect(option.isReconnect())
                .setAutoConnectBle(option.isAutoConnectBle())
                .setMandatoryUseBLE(option.isMandatoryUseBLE())
                .setUseBleBondWay(option.isUseBleBondWay())
                .setReconnectDelay(option.getReconnectDelay())
                .setTransport(BluetoothDevice.TRANSPORT_LE)
                .setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK)
                .setCommunicationUUID(option.getBleServiceUUID(), option.getBleWriteUUID(), option.getBleNotificationUUID());
        return connectBLEDevice(device, param);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void destroy() {
        // Teardown order: listeners are released, all links closed, the pair listener
        // unregistered, and finally all pending handler messages removed so no timeout or
        // reconnect fires afterwards.
        super.destroy();
        listenerHelper.release();
        closeAllConnections();
        pairManager.removeOnBtDevicePairListener(pairListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean disconnectBLEDevice(BluetoothDevice device) {
        // Returns false without touching state when the Bluetooth environment check fails.
        if (checkBtEnvIsInvalid("disconnectBLEDevice", false, device)) {
            return false;
        }
        JL_Log.d(TAG, "disconnectBLEDevice", "device : " + BluetoothUtil.printBtDeviceInfo(device));
        try {
            BluetoothGatt gatt = getDeviceGatt(device);
            // A device still connecting has no link to close gracefully, so its GATT is closed at
            // once and state 0 is reported without waiting for a disconnect callback.
            if (BluetoothUtil.deviceEquals(getConnectingBleDevice(), device)) {//正在连接
                JL_Log.i(TAG, "disconnectBLEDevice", "Stop connecting deice. gatt = " + gatt);
                if (gatt != null && BluetoothUtil.isBluetoothEnable()) {
                    gatt.disconnect();
                    closeGatt(gatt);
                }
                updateConnectionState(device, 0);
                return true;
            } else {//已经连接
                // A device that is neither connecting nor has a GATT has nothing to disconnect;
                // returning false lets forceDisconnectBleDevice fall back to state 2.
                if (gatt == null) {
                    return false;
                }
                if (BluetoothUtil.isBluetoothEnable()) {
                    JL_Log.d(TAG, "disconnectBLEDevice", "ble disconnect");
                    // The disconnect callback normally arrives within 6 s; otherwise
                    // MSG_DISCONNECT_TIMEOUT closes the GATT and reports state 0 itself.
                    startTimeoutTask(MSG_DISCONNECT_TIMEOUT, device, 6000L);
                    gatt.disconnect();
                } else {
                    JL_Log.d(TAG, "disconnectBLEDevice", "bluetooth is off, callback disconnected.");
                    // With the adapter off no callback will come, so state 0 is reported directly.
                    updateConnectionState(device, 0);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean enableBLEDeviceNotification(BluetoothGatt gatt, BleCharacteristic characteristic) {
        if (checkBtEnvIsInvalid("enableBLEDeviceNotification")) {
            return false;
        }
        if (null == characteristic) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "BleCharacteristic is null.");
            return false;
        }
        if (gatt == null) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "BluetoothGatt is null.");
            return false;
        }
        BluetoothGattService gattService = gatt.getService(characteristic.getServiceUUID());
        if (gattService == null) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "GattService is null.");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristic.getCharacteristicUUID());
        if (gattCharacteristic == null) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "GattCharacteristic is null.");
            return false;
        }
        boolean ret = false;
        // Local notification routing is enabled first; the remote side only sends notifications
        // after the configuration descriptor write below.
        boolean isNotificationSet = gatt.setCharacteristicNotification(gattCharacteristic, true);
        if (isNotificationSet) {
            List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
            if (descriptorList != null) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    if (descriptor != null && BluetoothConstant.UUID_CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        // ret keeps the result of the last matching descriptor, so a
                        // characteristic without that descriptor yields false and the caller
                        // disconnects.
                        if (!(ret = tryToWriteDescriptor(gatt, descriptor, characteristic.getRequiredProperty(), 0, false))) {
                            JL_Log.d(TAG, "enableBLEDeviceNotification", "tryToWriteDescriptor : failed.");
                        }
                    }
                }
            }
        } else {
            JL_Log.d(TAG, "enableBLEDeviceNotification", "setCharacteristicNotification is failed.");
        }
        JL_Log.d(TAG, "enableBLEDeviceNotification", "result : " + ret);
        return ret;
    }

    @Override
    public void finalize() throws Throwable {
        // Cleanup also runs if the object is garbage-collected without destroy having been called.
        destroy();
        super.finalize();
    }

    /**
     * 强制关闭设备的BLE连接并更新连接状态
     *
     * @param device 目标设备
     */
    public final void forceDisconnectBleDevice(BluetoothDevice device) {
        //disconnect fail
        if (!disconnectBLEDevice(device)) {
            // State 2 is handled by updateConnectionState exactly like 0: the record is removed
            // and listeners are notified.
            updateConnectionState(device, 2);
        }
    }

    @Override
    public int getBleMtu(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        // 0 means no record exists; after any disconnect the record's MTU is reset to 20.
        return bleDevice == null ? 0 : bleDevice.getBleMtu();
    }

    @Override
    public BluetoothDevice getConnectedBleDevice() {
        for (BleDevice device : bleDevices.values()) {
            // Returns the first record that is both connected and marked in use; at most one
            // record is marked in use through setConnectedBleDevice.
            if (device.isConnected() && device.isUsing()) {
                return device.getDevice();
            }
        }
        return null;
    }

    @Override
    public List<BluetoothDevice> getConnectedBleDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (BleDevice item : bleDevices.values()) {
            // Only records in state 1 are listed, so devices in state 4 are not included.
            if (item.getConnection() == 1)
                devices.add(item.getDevice());
        }
        return devices;
    }

    @Override
    public BluetoothDevice getConnectingBleDevice() {
        for (BleDevice device : bleDevices.values()) {
            // Connect requests are refused while any record is in state 3, so at most one device
            // is normally connecting.
            if (device.getConnection() == 3) {
                return device.getDevice();
            }
        }
        return null;
    }

    @Override
    public BluetoothGatt getDeviceGatt(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        return null == bleDevice ? null : bleDevice.getBluetoothGatt();
    }

    @Override
    public String getFunctionType() {
        return "ble";
    }

    /**
     * 处理定时任务消息
     *
     * @param msg 定时任务消息对象
     * @return 是否拦截该消息
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean handleTaskMessage(Message msg) {
        // Each recognised message is handled and the base class handler is then still consulted,
        // whose result is returned; a case returns false early when msg.obj has the wrong type or
        // the device has no record or GATT.
        switch (msg.what) {
            case MSG_CONNECT_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                JL_Log.d(TAG, "MSG_CONNECT_BLE_TIMEOUT", "device : " + printDeviceInfo(device));
                // A connect that produced no result within the param timeout is torn down, which
                // ends in state 0 or 2.
                forceDisconnectBleDevice(device);
            }
            break;
            case MSG_DISCOVER_SERVICES_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                BleDevice bleDevice = getBleDevice(device);
                if (bleDevice == null) return false;
                BluetoothGatt gatt = bleDevice.getBluetoothGatt();
                if (gatt == null) return false;
                JL_Log.d(TAG, "MSG_DISCOVERY_SERVICE_TIMEOUT", "device : " + printDeviceInfo(device));
                // A discovery result may be missing even though the stack already holds services;
                // in that case the existing services are processed as a success instead of
                // reconnecting.
                boolean isReconnect = true;
                List<BluetoothGattService> gattServices = gatt.getServices();
                if (gattServices != null && !gattServices.isEmpty()) {
                    handleServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                    isReconnect = false;
                }
                if (isReconnect) {//需要重连
                    JL_Log.d(TAG, "DISCOVER_SERVICES_TIMEOUT", "Ready to disconnect device.");
                    // Beyond the record's reconnect limit the device is dropped; otherwise it is
                    // disconnected and reconnected with its stored param.
                    if (bleDevice.isOverReconnectLimit()) {
                        forceDisconnectBleDevice(device);
                    } else {
                        reconnectBleDevice(device, bleDevice.getParam());
                    }
                }
            }
            break;
            case MSG_ADJUST_MTU_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                JL_Log.d(TAG, "MSG_ADJUST_BLE_MTU_TIMEOUT", "device: " + printDeviceInfo(device));
                // No MTU reply within 6 s: the default payload of 20 is assumed and reported as
                // success so the connection flow can continue.
                handleMtuChanged(device, 20, BluetoothGatt.GATT_SUCCESS);
            }
            break;
            case MSG_DISCONNECT_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                BluetoothGatt gatt = getDeviceGatt(device);
                if (gatt == null) return false;
                JL_Log.d(TAG, "MSG_DISCONNECT_BLE_TIMEOUT", "device: " + printDeviceInfo(device));
                // The disconnect callback never arrived, so the GATT is closed here and state 0
                // reported; handleBleConnection's own cleanup is skipped in this path.
                closeGatt(gatt);
                updateConnectionState(device, 0);
            }
            break;
            case MSG_RECONNECT: {
                if (!(msg.obj instanceof ConnectBleParam)) return false;
                ConnectBleParam param = (ConnectBleParam) msg.obj;
                BluetoothDevice device = param.getDevice();
                BleConnectParam connectParam = param.getParam();
                JL_Log.d(TAG, "MSG_RECONNECT_BLE", "device: " + printDeviceInfo(device) + ", " + connectParam);
                // A reconnect whose param is null falls back to the options-based connect.
                int result = connectParam == null ? connectBLEDevice(device) : connectBLEDevice(device, connectParam);
                // A non-zero result means no GATT connection was started, so the device is
                // reported as disconnected instead of being left waiting.
                if (result != 0) {//没有进行真正的连接
                    updateConnectionState(device, 0);
                }
            }
            break;
        }
        return super.handleTaskMessage(msg);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isBleConnecting() {
        return getConnectingBleDevice() != null;
    }

    @Override
    public boolean isConnectedBleDevice(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        // A record opened over BR/EDR counts as a GATT device but not as a BLE device; the two
        // checks below are mutually exclusive for one record.
        return null != bleDevice && (!bleDevice.isConnectGattOverBrEdr() && bleDevice.isConnected());
    }

    @Override
    public boolean isConnectedGattDevice(BluetoothDevice device) {
        return isConnectedBleDevice(device) || isConnectedGattOverBrEdrDevice(device);
    }

    @Override
    public boolean isConnectedGattOverBrEdrDevice(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        return null != bleDevice && (bleDevice.isConnectGattOverBrEdr() && bleDevice.isConnected());
    }

    @Override
    public void removeOnBtBleListener(OnBtBleListener listener) {
        listenerHelper.removeListener(listener);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean requestBleMtu(BluetoothDevice device, int mtu) {
        if (checkBtEnvIsInvalid("requestBleMtu", device)) {
            return false;
        }
        BluetoothGatt gatt = getDeviceGatt(device);
        if (gatt == null) {
            JL_Log.w(TAG, "requestBleMtu", "BluetoothGatt is null.");
            return false;
        }

        // The log shows the ATT MTU actually requested, i.e. the payload size plus 3.
        JL_Log.d(TAG, "requestBleMtu", CommonUtil.formatString("Start requesting MTU[%d].", mtu + 3));
        // For GATT over BR/EDR no MTU exchange is made; the requested value is reported back
        // immediately as success.
        if (isConnectedGattOverBrEdrDevice(device)) {
            JL_Log.d(TAG, "requestBleMtu", "isConnectedGattOverBrEdrDevice");
            handleMtuChanged(device, mtu, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
        return runInMainThread(() -> {
            startTimeoutTask(MSG_ADJUST_MTU_TIMEOUT, device, 6000L);
            // Runs on the main thread. Example: mtu 509 sends requestMtu(512), and onMtuChanged
            // later stores 512 - 3 = 509.
            boolean ret = gatt.requestMtu(mtu + 3);
            JL_Log.d(TAG, "requestBleMtu", CommonUtil.formatString("Request MTU operation result: %s", ret));
            // If the request cannot even be sent, the timeout is cancelled and the default payload
            // of 20 is reported at once.
            if (!ret) {//request mtu invoke fail
                removeTimeTask(MSG_ADJUST_MTU_TIMEOUT);
                handleMtuChanged(device, 20, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    @Override
    public void setConnectedBleDevice(BluetoothDevice device) {
        BluetoothDevice oldDevice = getConnectedBleDevice();
        // Only a non-null device different from the one in use causes a switch; the old record
        // loses its in-use mark before the new one gains it.
        if (device != null && !BluetoothUtil.deviceEquals(oldDevice, device)) {
            //更新oldDevice与device的连接标记
            BleDevice bleDevice = getBleDevice(oldDevice);
            // The old device may already have been removed, so a missing record is skipped.
            if (bleDevice != null)
                bleDevice.setUsing(false);
            bleDevice = getBleDevice(device);
            if (bleDevice != null) {
                bleDevice.setUsing(true);
                //回调
                listenerHelper.onSwitchBleDevice(device);
            }
        }
    }

    @Override
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        // Writes are queued to SendBleDataThread; the result is always delivered through the
        // callback.
        enqueueWriteTask(device, serviceUUID, characteristicUUID, data, callback);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // Rejects null arguments and empty data before any GATT lookup.
        if (null == device || null == serviceUUID || null == characteristicUUID || null == data || data.length == 0) {
            JL_Log.i(TAG, "writeDataByBleSync", "Invalid Parameter.");
            return false;
        }
        BluetoothGatt mBluetoothGatt = getDeviceGatt(device);
        if (mBluetoothGatt == null) {
            JL_Log.i(TAG, "writeDataByBleSync", "Bluetooth gatt is close.");
            return false;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
        if (gattService == null) {
            JL_Log.i(TAG, "writeDataByBleSync", "Unable to find service");
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristicUUID);
        if (gattCharacteristic == null) {
            JL_Log.i(TAG, "writeDataByBleSync", "Characteristic value not found.");
            return false;
        }

        int properties = gattCharacteristic.getProperties();
        // The characteristic must allow either write with response or write without response.
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            JL_Log.i(TAG, "writeDataByBleSync", "No available feature values.");
            return false;
        }
        try {
            gattCharacteristic.setValue(data);
            // Returns whether the write was started; its completion arrives later in
            // onCharacteristicWrite.
            return mBluetoothGatt.writeCharacteristic(gattCharacteristic);
        } catch (Exception e) {
            e.printStackTrace();
            JL_Log.w(TAG, "writeDataByBleSync", "IO Exception : " + e);
            return false;
        }
    }

    /**
     * 注销所有连接
     */
    @SuppressLint("MissingPermission")
    public final void closeAllConnections() {
        // Only devices in state 1 are closed and reported as disconnected; the map is cleared
        // afterwards for all devices, whatever their state.
        for (BluetoothDevice device : getConnectedBleDevices()) {
            BluetoothGatt gatt = getDeviceGatt(device);
            if (gatt == null) continue;
            // With the adapter off the GATT is not closed, but listeners are still told state 0.
            if (BluetoothUtil.isBluetoothEnable()) {
                closeGatt(gatt);
            }
            listenerHelper.onBleConnection(device, 0);
        }
        // Clearing the map ends all tracking, and the writer thread is stopped because no
        // connected device remains.
        bleDevices.clear();
        stopSendDataThread();
    }

    /**
     * 处理GATT服务搜索结果，使能需要的特征
     *
     * @param gatt   GATT协议
     * @param status 状态
     */
    @SuppressLint("MissingPermission")
    public final void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        // Called from onServicesDiscovered and from the discovery timeout; any service UUID
        // filtering works only on gatt.getServices().
        if (gatt == null || gatt.getServices() == null || gatt.getDevice() == null) {
            return;
        }
        listenerHelper.onServicesDiscovered(gatt, status);
        BluetoothDevice device = gatt.getDevice();
        BleDevice bleDevice = getBleDevice(device);
        if (bleDevice == null) return;
        // The GATT reported here replaces the stored one, so later lookups by device use this
        // instance.
        bleDevice.setBluetoothGatt(gatt);
        // Stale entries from an earlier device or attempt are dropped before the queue is rebuilt.
        characteristicQueue.clear();
        List<BleCharacteristic> list = bleDevice.getParam().getBleNotifictionCharacteristicList();
        // With nothing to enable, the connection is complete as soon as services are known.
        if (list.isEmpty()) {
            JL_Log.d(TAG, "onBleServiceDiscovery", "none character list. notify ble connected ok.");
            dealWithBleConnected(device);
            return;
        }
        boolean isServiceFound = false;
        List<BluetoothGattService> gattServices = gatt.getServices();
        // Every discovered service is matched against every configured characteristic, so a
        // characteristic is queued once per matching service.
        for (BluetoothGattService gattService : gattServices) {
            for (BleCharacteristic characteristic : list) {
                if (!UuidUtil.equalUUID(gattService.getUuid(), characteristic.getServiceUUID()))
                    continue;
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristic.getCharacteristicUUID());
                if (gattCharacteristic == null)
                    continue;
                int properties = gattCharacteristic.getProperties();
                // A characteristic counts as found when the device offers any of its required
                // property bits. Example: required NOTIFY and the device offers NOTIFY|READ gives
                // a non-zero AND, so it is found; it is queued only because its own required flags
                // include NOTIFY or INDICATE.
                if ((properties & characteristic.getRequiredProperty()) != 0) {
                    if (characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                            || characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
                        characteristicQueue.add(characteristic);
                    }
                    isServiceFound = true;
                }
            }
        }
        JL_Log.d(TAG, "onBleServiceDiscovery", "bServiceFound : " + isServiceFound);
        // No configured characteristic found: an empty service list is treated as incomplete
        // discovery and retried by reconnecting, while a non-empty list without them means an
        // unsupported device, which is disconnected.
        if (!isServiceFound) {
            if (gatt.getServices().isEmpty()) {
                reconnectBleDevice(device, bleDevice.getParam());
            } else {
                forceDisconnectBleDevice(device);
            }
            return;
        }
        // Starts with the queue head; each successful descriptor write then moves to the next
        // entry.
        enableNextCharacteristic(device);
    }

    /**
     * 处理notification的使能结果
     *
     * @param serviceUUID        serviceUUID
     * @param characteristicUUID characteristicUUID
     * @param success            是否成功
     */
    public final void handleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean success) {
        // Listeners are told of every descriptor result, including writes not started by the
        // queue.
        listenerHelper.onBleNotificationStatus(device, serviceUUID, characteristicUUID, success);
        if (characteristicQueue.isEmpty()) {
            return;
        }
        BleCharacteristic characteristic = characteristicQueue.peek();
        if (characteristic == null) {
            return;
        }
        // Only a result for the queue head advances the queue; results for other characteristics,
        // or with a null service UUID, leave it unchanged.
        if (characteristic.getServiceUUID().equals(serviceUUID)
                && characteristic.getCharacteristicUUID().equals(characteristicUUID)) {
            characteristicQueue.poll();
            // One failed enable aborts the whole connection.
            if (!success) {
                JL_Log.i(TAG, "onBleNotificationStatus", "Failed to enable characteristic.");
                forceDisconnectBleDevice(device);
            } else {
                enableNextCharacteristic(device);
            }
        }
    }

    /**
     * 处理使能完成，BLE连接标记为已连接状态
     *
     * @param device 目标设备
     */
    public final void dealWithBleConnected(BluetoothDevice device) {
        JL_Log.d(TAG, "dealWithBleConnected", "device = " + device);
        // The record may have been removed by a disconnect while enabling was in progress; the
        // connected state is then not reported.
        if (getBleDevice(device) == null) {
            return;
        }
        //start bond operation
        if (getBluetoothOption().isUseBleBondWay()) {
            startBleBond(device);
        }
        updateConnectionState(device, 1);
    }

    /**
     * 处理Mtu变化
     *
     * @param mtu    MTU
     * @param status 状态
     */
    public final void handleMtuChanged(BluetoothDevice device, int mtu, int status) {
        // Any pending MTU timeout is cancelled first, whether this call comes from the callback,
        // the timeout itself or a fallback.
        removeTimeTask(MSG_ADJUST_MTU_TIMEOUT);
        BleDevice bleDevice = getBleDevice(device);
        // Only a successful result changes the stored MTU, but listeners hear about every result.
        if (bleDevice != null && status == BluetoothGatt.GATT_SUCCESS) {
            bleDevice.setBleMtu(mtu);
        }
        listenerHelper.onBleMtuChanged(device, mtu, status);
    }

    /**
     * BLE连接回调
     *
     * @param bluetoothGatt bluetoothGatt
     * @param status        status
     * @param newState      newState
     */
    @SuppressLint("MissingPermission")
    public final void handleBleConnection(BluetoothGatt bluetoothGatt, BluetoothDevice device, int status, int newState) {
        if (checkBtEnvIsInvalid("handleBleConnection", device)) {
            return;
        }
        BleDevice bleDevice = getBleDevice(device);
        JL_Log.d(TAG, "handleBleConnection", "" + bleDevice);
        if (bleDevice == null || bluetoothGatt == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery gets 6 s before MSG_DISCOVER_SERVICES_TIMEOUT handles it.
            startTimeoutTask(MSG_DISCOVER_SERVICES_TIMEOUT, device, 6000L);
            boolean ret = bluetoothGatt.discoverServices();
            JL_Log.d(TAG, "handleBleConnection", "discoverServices : " + ret);
            // If discovery cannot be started the timer is cancelled and the link is disconnected.
            if (!ret) {
                removeTimeTask(MSG_DISCOVER_SERVICES_TIMEOUT);
                disconnectBLEDevice(device);
            }
        } else if (newState == BluetoothProfile.STATE_CONNECTING) {
            updateConnectionState(device, 3);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            removeTimeTask(MSG_DISCONNECT_TIMEOUT);
            // A pending reconnect (posted message or pendingConnectParam for this device) means
            // this disconnect was expected; the message is removed and its permission to reconnect
            // is kept for the check below.
            boolean removeReconnectMessage = mHandler.hasMessages(MSG_RECONNECT) || isPendingReconnectDevice(device);
            if (removeReconnectMessage)
                mHandler.removeMessages(MSG_RECONNECT);
            closeGatt(bluetoothGatt);
            // After any disconnect the GATT is gone and the MTU goes back to the 20-byte default.
            bleDevice.setBluetoothGatt(null).setBleMtu(20);
            long curTime = CommonUtil.getCurrentTime();
            long connectTime = bleDevice.getConnectTime();
            boolean canTimeout = connectTime > 0;
            // The retry window is 30 s from connect start. Example: connect at 10,000 ms and
            // disconnect at 45,000 ms gives 45,000 > 40,000, so it has timed out and no automatic
            // retry occurs; connectTime 0 disables retries entirely.
            boolean isTimeout = canTimeout && (curTime > (connectTime + 30000L));
            if (status != BluetoothGatt.GATT_SUCCESS) {
                JL_Log.i(TAG, "handleBleConnection", "Error :(0x" + Integer.toHexString(status) + "): " + GattError.parseConnectionError(status));
            }
            // Reconnects are considered only for a record that is not in a connected state, that
            // is, one that failed during connecting.
            boolean isDisconnected = !bleDevice.isConnected();
            if (isDisconnected) {
                boolean isAllowReconnect = removeReconnectMessage;
                if (!isAllowReconnect) {
                    // Without a pending reconnect, a retry also needs reconnect enabled in the
                    // param, retries left, the 30 s window still open and a status of 133, 8 or
                    // 22.
                    isAllowReconnect = bleDevice.getParam().isReconnect()
                            && bleDevice.getParam().canRetry()
                            && canTimeout
                            && !isTimeout
                            && (status == 133 || status == 8 || status == 22);
                }
                JL_Log.d(TAG, "handleBleConnection", "mac : " + device + ", needReconnect : " + removeReconnectMessage +
                        ", canTimeout : " + canTimeout + ", timeout : " + isTimeout + ", isAllowReconnect = " + isAllowReconnect);
                if (isAllowReconnect) {
                    JL_Log.d(TAG, "handleBleConnection", "retry connect ble.");
                    // The record is removed without reporting state 0, so listeners do not see a
                    // disconnect between attempts.
                    removeBleDevice(device);
                    ConnectBleParam pendingParam = pendingConnectParam;
                    // A pending param from reconnectBleDevice takes priority over the one stored
                    // in the record.
                    scheduleReconnect(pendingParam == null ? new ConnectBleParam(device, bleDevice.getParam()) : pendingParam);
                    return;
                }
            }
            JL_Log.d(TAG, "handleBleConnection", "callback device is disconnected.");
            // Every other disconnect ends with state 0, which also removes the record.
            updateConnectionState(device, 0);
        }
    }

    /**
     * 使能下一个Characteristic
     *
     * @param device 目标设备
     */
    public final void enableNextCharacteristic(BluetoothDevice device) {
        // An empty queue means every characteristic is enabled and the connection is complete.
        if (characteristicQueue.isEmpty()) {
            JL_Log.d(TAG, "enableBleCharacteristic", "characteristicsTaskQueue is empty.");
            dealWithBleConnected(device);
            return;
        }
        BleCharacteristic characteristic = characteristicQueue.peek();
        JL_Log.d(TAG, "onBleNotificationStatus", "enable next task. " + characteristic);
        // The head is peeked, not removed; it is polled only when its descriptor result arrives in
        // handleNotificationStatus.
        runInMainThread(() -> {
            BluetoothGatt gatt = getDeviceGatt(device);
            boolean ret = enableBLEDeviceNotification(gatt, characteristic);
            if (!ret) {
                JL_Log.d(TAG, "enableBleCharacteristic", "Failed to enable characteristic.");
                forceDisconnectBleDevice(device);
            }
        });
    }

    @SuppressLint("MissingPermission")
    public final boolean startBleBond(BluetoothDevice device) {
        if (device == null) return false;
        // An already paired device is reported as bonded at once without a new pairing.
        boolean isPaired = pairManager.isPaired(device);
        JL_Log.d(TAG, "startBleBond", "isPaired : " + isPaired);
        if (!isPaired) {
            boolean isStartBond = pairManager.tryToPair(device);
            JL_Log.d(TAG, "startBleBond", "isStartBond : " + isStartBond);
            if (isStartBond) {
                // Counters reset only for a new device, so a restart from the failure handler
                // keeps counting toward its retry limit.
                if (!BluetoothUtil.deviceEquals(bondingDevice, device)) {
                    bondFailedCount = 0;
                    bondStartTime = CommonUtil.getCurrentTime();
                }
                bondingDevice = device;
            } else {
                onBondResult(device, BluetoothDevice.BOND_NONE);
            }
            return isStartBond;
        } else {
            // Returns true for a device that is already paired, although no pairing was started.
            onBondResult(device, BluetoothDevice.BOND_BONDED);
            return true;
        }
    }

    public final void onBondResult(BluetoothDevice device, int status) {
        //remove record
        if (status != BluetoothDevice.BOND_BONDING && BluetoothUtil.deviceEquals(device, bondingDevice)) {
            bondFailedCount = 0;
            bondStartTime = 0;
            bondingDevice = null;
        }
        //notify
        listenerHelper.onBleBond(device, status);
    }

    /**
     * 更新连接状态（0-断开, 1-已连接, 3-连接中）
     */
    @SuppressLint("MissingPermission")
    public final void updateConnectionState(BluetoothDevice device, int status) {
        // States used: 0 disconnected, 1 and 4 handled as connected, 2 handled like 0, 3
        // connecting. Devices without a record are ignored.
        BleDevice bleDevice = getBleDevice(device);
        if (bleDevice == null) return;
        int preState = bleDevice.getConnection();
        JL_Log.d(TAG, "notifyBleConnectStatus", CommonUtil.formatString("previousState : %s, status : %s,\n%s",
                BluetoothUtil.printConnectionState(preState), BluetoothUtil.printConnectionState(status), bleDevice));
        // Repeated reports of the same state are dropped, so listeners see each transition once.
        if (preState == status) {
            return;
        }
        if (status != 3) {
            // The connecting check runs before the new state is stored, while the record still
            // reads 3, so the connect timeout is cancelled when connecting ends.
            if (BluetoothUtil.deviceEquals(device, getConnectingBleDevice())) {
                removeTimeTask(MSG_CONNECT_TIMEOUT);
            }
            bleDevice.setConnectTime(0);
            // Leaving any state other than connecting cancels a pending reconnect for this device.
            if (isPendingReconnectDevice(device)) {
                mHandler.removeMessages(MSG_RECONNECT);
                setPendingReconnectParam(null);
            }
        }
        //update status
        bleDevice.setConnection(status);
        BluetoothDevice connectedBleDevice = getConnectedBleDevice();
        switch (status) {
            case 1:
            case 4: {
                // The first device to connect becomes the one in use; later ones do not replace
                // it.
                if (null == connectedBleDevice) {
                    setConnectedBleDevice(device);
                }
                startSendDataThread();
                notifyBleConnection(device, status);
            }
            break;
            case 0:
            case 2: {
                // The record is removed (GATT closed, queue cleared) before the remaining
                // connected devices are listed.
                removeBleDevice(device);
                List<BluetoothDevice> connectedBleDevices = getConnectedBleDevices();
                if (connectedBleDevices.isEmpty()) {
                    stopSendDataThread();
                } else if (BluetoothUtil.deviceEquals(connectedBleDevice, device)) {
                    int index = connectedBleDevices.size() - 1;
                    setConnectedBleDevice(connectedBleDevices.get(index));
                }
                notifyBleConnection(device, status);
            }
            break;
            default: {
                notifyBleConnection(device, status);
            }
            break;
        }
    }

    public final void notifyBleConnection(BluetoothDevice device, int state) {
        listenerHelper.onBleConnection(device, state);
    }

    public final void notifyWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, int status, byte[] data) {
        // Wakes the writer with a task rebuilt from the callback values plus the GATT status;
        // without a running thread there is nothing to wake.
        if (sendDataThread != null) {
            SendBleDataThread.BleSendTask task = new SendBleDataThread.BleSendTask(device, serviceUUID, characteristicUUID, data, null);
            task.setStatus(status);
            sendDataThread.wakeupSendThread(task);
        }
    }

    public final BleDevice getBleDevice(BluetoothDevice device) {
        if (device == null) return null;
        // Lookups are by MAC address, so any BluetoothDevice instance for the same address finds
        // the record.
        return bleDevices.get(device.getAddress());
    }

    public final void removeBleDevice(BluetoothDevice device) {
        if (device == null) return;
        // Removing the record first means callbacks that arrive later for this address find no
        // record and are ignored.
        BleDevice bleDevice = bleDevices.remove(device.getAddress());
        if (null != bleDevice) {
            BluetoothGatt gatt = bleDevice.getBluetoothGatt();
            if (gatt != null) {
                closeGatt(gatt);
            }
            // The detached record is also reset, in case another reference to it is still held.
            bleDevice.setBluetoothGatt(null)
                    .setBleMtu(20)
                    .setConnection(0)
                    .setReconnectCount(0);
        }
        characteristicQueue.clear();
    }

    public final void startSendDataThread() {
        // Read once into a local so the check uses one consistent value.
        SendBleDataThread dataThread = sendDataThread;//获取缓存
        if (dataThread == null) {
            sendDataThread = new SendBleDataThread(this, new OnThreadStateListener() {
                @Override
                public void onStart(long id, String name) {
                }

                @Override
                public void onEnd(long id, String name) {
                    // When the thread ends the field is cleared so the next connection starts a
                    // new thread.
                    sendDataThread = null;
                }
            });
            sendDataThread.start();
        }
    }

    public final void stopSendDataThread() {
        SendBleDataThread dataThread = sendDataThread;
        // stopThread only requests the stop; the field becomes null when onEnd runs.
        if (dataThread != null) {
            dataThread.stopThread();
        }
    }

    public final BluetoothGatt connectGatt(BluetoothDevice device, BleConnectParam param) {
        int transport = param.getTransport();//连接方式
        int phy = param.getPreferredPhy();//长距离传输和配置BLE物理连接方式
        boolean autoConnect = param.isAutoConnectBle();//是否自动连接
        JL_Log.d(TAG, "connectBluetoothGatt", "device : " + device + ", " + param);
        BluetoothGatt gatt;
        // Chooses the connectGatt overload by API level: above O also passes mHandler so callbacks
        // run on that handler; O passes the preferred PHY; older levels pass only the transport.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback, transport, phy, mHandler);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback, transport, phy);
        } else {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback, transport);
        }
        if (null == gatt) {
            JL_Log.i(TAG, "connectBluetoothGatt", "Failed to connect ble.");
            return null;
        }
        // The extra connect() call depends on the global option, not on the param's auto-connect
        // flag used above; its failure returns null.
        if (mBluetoothOption.isAutoConnectBle()) {
            if (!gatt.connect()) {
                JL_Log.i(TAG, "connectBluetoothGatt", "Automatic connection failed.");
                return null;
            }
        }
        return gatt;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int connectBLEDevice(BluetoothDevice device, BleConnectParam param) {
        if (checkBtEnvIsInvalid("connectBLEDevice", device)) {
            return ErrorCode.SUB_ERR_OP_FAILED;
        }
        JL_Log.d(TAG, "connectBLEDevice", "device : " + printDeviceInfo(device) + ", " + param);
        // Already connected: listeners get state 1 again and 0 is returned without a new
        // connection.
        boolean connectedGattDevice = isConnectedGattDevice(device);
        if (connectedGattDevice) {//is connected
            JL_Log.i(TAG, "connectBLEDevice", "Device is connected.");
            notifyBleConnection(device, 1);
            return 0;
        }
        BluetoothDevice connectingDevice = getConnectingBleDevice();
        // Only one connect may run at a time; others get SUB_ERR_BLE_CONNECTING.
        if (connectingDevice != null) {//in connecting state
            JL_Log.w(TAG, "connectBLEDevice", CommonUtil.formatString("Connecting BLE[%s].", printDeviceInfo(connectingDevice)));
            return ErrorCode.SUB_ERR_BLE_CONNECTING;
        }
        // In single-device mode a different connected device is disconnected first, with a 300 ms
        // pause before the new connect.
        if (!mBluetoothOption.isUseMultiDevice()) {
            BluetoothDevice lastDevice = getConnectedBleDevice();//获取上一次连接的设备
            if (lastDevice != null && !BluetoothUtil.deviceEquals(lastDevice, device)) {
                //不支持多设备连接，强制断开上一次连接。
                disconnectBLEDevice(lastDevice);
                SystemClock.sleep(300);
            }
        }
        // An existing record for the address is reused with its earlier param; the param passed
        // here is then used only for connectGatt and the timeout.
        BleDevice bleDevice = getOrCreateBleDevice(device, param);
        long startTime = CommonUtil.getCurrentTime();
        // A non-zero connect time enables the 30 s retry window in handleBleConnection;
        // updateConnectionState resets it to 0 on leaving connecting.
        bleDevice.setConnectTime(startTime);
        //start connect timeout task
        startTimeoutTask(MSG_CONNECT_TIMEOUT, device, param.getTimeout());
        // State 3 blocks further connects until this one ends.
        updateConnectionState(device, 3);
        BluetoothGatt gatt = connectGatt(device, param);
        // State 2 removes the record and cancels the timer because the device was still the
        // connecting one.
        if (gatt == null) {
            updateConnectionState(device, 2);
            return ErrorCode.SUB_ERR_BLE_CONNECT_FAILED;
        }
        bleDevice.setBluetoothGatt(gatt);
        JL_Log.d(TAG, "connectBluetoothGatt", "start connect ble. startTime : " + startTime);
        return 0;
    }

    public final BleDevice getOrCreateBleDevice(BluetoothDevice device, BleConnectParam param) {
        if (device == null || param == null) return null;
        BleDevice bleDevice = getBleDevice(device);
        // Returns null for a null device or param; otherwise records are created once per address.
        if (null == bleDevice) {
            bleDevice = new BleDevice(device, param);
            bleDevices.put(device.getAddress(), bleDevice);
        }
        return bleDevice;
    }

    /**
     * 关闭GATT
     *
     * @param gatt gatt对象
     */
    @SuppressLint("MissingPermission")
    public final void closeGatt(final BluetoothGatt gatt) {
        // Without connect permission the GATT is neither refreshed nor closed.
        if (null == gatt || isBtConnectPermissionDenied()) return;
        // The device's cached GATT data is refreshed before closing so the next connection does
        // not reuse stale services.
        BluetoothUtil.refreshBleDeviceCache(mContext, gatt);
        gatt.close();
    }

    /**
     * 添加发送数据任务
     *
     * @param device         蓝牙设备
     * @param serviceUUID    服务UUID
     * @param characteristic UUID
     * @param data           发送数据
     * @param callback       回调
     */
    @SuppressLint("MissingPermission")
    public final void enqueueWriteTask(BluetoothDevice device, UUID serviceUUID, UUID characteristic, byte[] data, OnWriteDataCallback callback) {
        boolean isSuccess = false;
        SendBleDataThread dataThread = sendDataThread;
        if (dataThread != null) {
            // addSendTask decides whether the task is accepted; with no writer thread the task
            // fails.
            isSuccess = dataThread.addSendTask(device, serviceUUID, characteristic, data, callback);
        }
        if (!isSuccess) {//添加到数据队列失败
            // The callback is invoked with false synchronously on failure, so callers must pass a
            // non-null callback.
            callback.onBleResult(device, serviceUUID, characteristic, false, data);
        }
    }

    /**
     * Device plus param for a reconnect, stored in pendingConnectParam and sent as the
     * MSG_RECONNECT payload.
     */
    public static class ConnectBleParam {
        public final BluetoothDevice device;//设备信息
        public final BleConnectParam param;//连接配置

        public ConnectBleParam(BluetoothDevice device, BleConnectParam param) {
            this.device = device;
            this.param = param;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public BleConnectParam getParam() {
            return param;
        }
    }

    public final void scheduleReconnect(ConnectBleParam param) {
        // Only one reconnect message exists at a time: an earlier one is removed before the new
        // param is stored and posted with RECONNECT_DELAY (2000 ms).
        mHandler.removeMessages(MSG_RECONNECT);
        setPendingReconnectParam(param);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RECONNECT, param), RECONNECT_DELAY);
    }

    public final void reconnectBleDevice(BluetoothDevice device, BleConnectParam param) {
        JL_Log.d(TAG, "tryToReconnectBleDevice", CommonUtil.formatString("Prepare to reconnect the device[%s].", printDeviceInfo(device)));
        ConnectBleParam reconnectParam = new ConnectBleParam(device, param);
        // Checked before disconnecting, because the disconnect removes the record and changes what
        // getConnectingBleDevice returns.
        boolean isConnecting = BluetoothUtil.deviceEquals(getConnectingBleDevice(), device);
        setPendingReconnectParam(reconnectParam);
        forceDisconnectBleDevice(device);
        // A connecting device is closed at once and gets no disconnect callback, so the reconnect
        // is scheduled here.
        if (isConnecting && getBleDevice(device) == null) {
            scheduleReconnect(reconnectParam);
        }
    }

    public final boolean isPendingReconnectDevice(BluetoothDevice device) {
        // True only for a non-null device matching the pending reconnect's device.
        return device != null
                && pendingConnectParam != null
                && BluetoothUtil.deviceEquals(device, pendingConnectParam.getDevice());
    }

    public final void setPendingReconnectParam(ConnectBleParam param) {
        this.pendingConnectParam = param;
    }

    @SuppressLint("MissingPermission")
    public final boolean writeDescriptorWorkaround(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        // Returns false for a null GATT or descriptor, or an invalid Bluetooth environment, before
        // touching the characteristic.
        if (gatt == null
                || descriptor == null
                || checkBtEnvIsInvalid("writeDescriptorWorkaround")) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // The parent characteristic's write type is set to default only for the duration of
        // writeDescriptor and then restored, so later characteristic writes keep their configured
        // type.
        int originalWriteType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean ret = gatt.writeDescriptor(descriptor);
        characteristic.setWriteType(originalWriteType);
        return ret;
    }

    public final boolean tryToWriteDescriptor(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                              final int characteristicProperty, int retryCount, boolean isValueSet) {
        if (checkBtEnvIsInvalid("tryToWriteDescriptor")) {
            return false;
        }
        if (!isValueSet) {
            // The value is set once: indication only when the property equals exactly
            // PROPERTY_INDICATE, otherwise notification. Recursive retries pass isValueSet true to
            // skip this.
            isValueSet = descriptor.setValue(characteristicProperty == BluetoothGattCharacteristic.PROPERTY_INDICATE ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        boolean ret = false;
        if (isValueSet) {
            ret = writeDescriptorWorkaround(gatt, descriptor);
            JL_Log.d(TAG, "tryToWriteDescriptor", "writeDescriptorWorkaround : " + ret);
            if (!ret) {
                retryCount++;
                // At most three write attempts with 100 ms pauses: retryCount becomes 1 and 2
                // before each retry and stops at 3. A failed setValue returns false without any
                // write.
                if (retryCount < 3) {
                    JL_Log.d(TAG, "tryToWriteDescriptor", "retryCount : " + retryCount);
                    SystemClock.sleep(100);
                    ret = tryToWriteDescriptor(gatt, descriptor, characteristicProperty, retryCount, true);
                } else {
                    JL_Log.d(TAG, "tryToWriteDescriptor", "Exceeded the number of failed retries.");
                }
            }
        }
        return ret;
    }
}
