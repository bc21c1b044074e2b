/*
 * Ties together the Bluetooth helpers for discovery, pairing, BR/EDR profiles, SPP and BLE, and
 * turns their events into one connection state per device that callbacks receive through the
 * callback manager. The constructor builds each helper and subscribes one of this class's listener
 * fields to it. connectBtDevice picks a transport, fills the connecting slot, arms a 40-second
 * timeout on the base handler and reports status 3. The transport listeners later call
 * notifyConnectionStatus, which frees the slot, saves the device record and updates the main
 * connected device. History records drive reconnects, are pruned against the paired list, and are
 * removed through an un-pair task that the bond and pair-error listeners finish.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.history.RemoveHistoryDeviceTask;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBle;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBrEdr;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothDiscovery;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothSpp;
import com.jieli.bluetooth.interfaces.bluetooth.OnBrEdrListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDiscoveryListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtSppListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReconnectManagerModify;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.callback.BluetoothCallbackManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 蓝牙操作实现类
 */
public class BluetoothOperationImpl extends BluetoothBase implements IBluetoothOperation {
    /**
     * Handler message ids passed to startTimeoutTask; each message carries the BluetoothDevice in
     * msg.obj, and handleTaskMessage returns false for a message whose obj is not a device.
     */
    public static final int MSG_CONNECT_DEVICE_TIMEOUT = 0x1010;
    public static final int MSG_RECONNECT_DEVICE = 0x1011;
    public static final int MSG_CHANGE_BLE_MTU = 0x1012;

    public final IBluetoothDiscovery discovery; //蓝牙扫描
    public final IBluetoothPair pair; //蓝牙绑定
    public final IBluetoothBrEdr brEdr; //经典蓝牙
    public final IBluetoothSpp spp; //SPP蓝牙
    public final IBluetoothBle ble; //BLE蓝牙
    public BluetoothReceiver connectionReceiver; //蓝牙连接状态监听广播
    public final BluetoothCallbackManager callbackManager; //回调管理类
    public final DeviceReconnectManagerModify reconnectManager; //重连管理类
    public final DeviceAddrManager deviceAddrManager; //设备地址管理类
    public final DeviceStatusManager deviceStatusManager; //设备状态管理类
    /**
     * Main device reported to callers; when it is null, getConnectedDevice refills it from the BLE
     * helper first, then from the SPP helper.
     */
    public volatile BluetoothDevice connectedDevice; //当前连接设备
    /**
     * Set by connectBtDevice before a connect starts and cleared on timeout or by any final status
     * in notifyConnectionStatus; while it is non-null, connectBtDevice rejects new requests with
     * SUB_ERR_DEVICE_CONNECTING.
     */
    public volatile BluetoothDevice connectingDevice; //当前正在连接设备
    /**
     * Pending history removal: created by removeHistoryDevice and set back to null when
     * handleRemoveHistoryTask or onPairError finishes it, so only the newest removal is tracked.
     */
    public RemoveHistoryDeviceTask removeHistoryTask; //移除历史记录任务

    /**
     * The pair helper is built before brEdr, spp and ble because each of them takes it, and every
     * helper gets this class's listener as soon as it exists. The callback manager shares the base
     * class handler, the reconnect manager gets this instance, and the ACL receiver is registered
     * last.
     */
    public BluetoothOperationImpl(Context context, BluetoothOption option) {
        super(context, option);
        callbackManager = new BluetoothCallbackManager(mHandler);
        deviceAddrManager = DeviceAddrManager.getInstance();
        deviceStatusManager = DeviceStatusManager.getInstance();
        discovery = new BluetoothDiscovery(context, option);
        discovery.addOnBtDiscoveryListener(discoveryListener);
        pair = new BluetoothPair(context, option);
        pair.addOnBtDevicePairListener(pairListener);
        brEdr = new BluetoothBrEdr(context, pair, option);
        brEdr.addOnBrEdrListener(brEdrListener);
        spp = new BluetoothSpp(context, pair, option);
        spp.addOnBtSppListener(sppListener);
        ble = new BluetoothBle(context, pair, option);
        ble.addOnBtBleListener(bleListener);
        reconnectManager = new DeviceReconnectManagerModify(context, this);
        registerConnectionReceiver();
    }

    /**
     * Runs destroy when the collector finalizes this object, then the superclass finalizer.
     */
    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    @Override
    public boolean handleTaskMessage(Message msg) {
        // A case whose msg.obj is not a BluetoothDevice returns false without reaching super; a
        // case that is handled breaks and still passes the message to the base handler.
        switch (msg.what){
            case MSG_CONNECT_DEVICE_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) {
                    return false;
                }
                BluetoothDevice connectingDevice = (BluetoothDevice) msg.obj;
                // The timeout fires 40 seconds after connectBtDevice. If the device came up in
                // that time nothing is reported; otherwise handleConnectFailed reports status 2
                // and disconnects. The connecting slot is cleared either way.
                if (!isConnectedDevice(connectingDevice)) {
                    JL_Log.i(TAG, "MSG_CONNECT_DEVICE_TIMEOUT", "device : " + printDeviceInfo(connectingDevice));
                    handleConnectFailed(connectingDevice);
                }
                setConnectingDevice(null);
                break;
            }
            case MSG_CHANGE_BLE_MTU: {
                if (!(msg.obj instanceof BluetoothDevice)) {
                    return false;
                }
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                // No onBleMtuChanged answer arrived within the 6 seconds armed by
                // requestMtuAfterConnect, so the link is reported as connected anyway.
                notifyConnectionStatus(device, 1);
                break;
            }
            case MSG_RECONNECT_DEVICE: {
                if (!(msg.obj instanceof BluetoothDevice)) {
                    return false;
                }
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                // Posted by onBrEdrConnection after the reconnect delay; the full connect chooses
                // its transport again from type and configuration.
                connectBtDevice(device);
                break;
            }
            default:
                break;
        }
        return super.handleTaskMessage(msg);
    }

    public final OnBtDiscoveryListener discoveryListener = new OnBtDiscoveryListener() {
        @Override
        public void onDiscoveryDevice(BluetoothDevice device, BleScanMessage bleScanMessage) {
            // Both overloads fire, so callbacks that take only the device and callbacks that also
            // take the scan data each receive it.
            callbackManager.onDiscovery(device);
            callbackManager.onDiscovery(device, bleScanMessage);
        }

        @Override
        public void onDiscoveryError(BaseError error) {
            callbackManager.onError(error);
        }

        @Override
        public void onDiscoveryStatusChange(boolean isBLEDevice, boolean isScan) {
            callbackManager.onDiscoveryStatus(isBLEDevice, isScan);
        }

        @Override
        public void onShowProductDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
            callbackManager.onShowDialog(device, bleScanMessage);
        }
    };

    public final OnBtDevicePairListener pairListener = new OnBtDevicePairListener() {
        @Override
        public void onAdapterStatus(boolean scanStarted, boolean bleEnable) {
            callbackManager.onAdapterStatus(scanStarted, bleEnable);
        }

        @Override
        public void onBtDeviceBond(BluetoothDevice device, int bondStatus) {
            // Every bond change is forwarded first; only a change to BOND_NONE leads to the
            // history cleanup below.
            callbackManager.onBondStatus(device, bondStatus);
            if (device != null && bondStatus == BluetoothDevice.BOND_NONE) {
                // A device that belongs to the pending removal task moves the un-pair chain
                // forward (the other address may be un-paired next), and the generic cleanup is
                // skipped.
                if (handleBondedTaskDevice(device)) {
                    JL_Log.d(TAG, "onBtDeviceBond", CommonUtil.formatString("device(%s) is Task Device.", printDeviceInfo(device)));
                    return;
                }
                HistoryBluetoothDevice connDevice = deviceAddrManager.findHistoryBluetoothDevice(device);
                JL_Log.d(TAG, "onBtDeviceBond", "device : " + printDeviceInfo(device) + ", " + connDevice);
                // A device un-paired outside a removal task but still in history: the record's own
                // address is disconnected if connected, then syncHistoryBtDeviceRecord drops
                // records that no longer have a paired address.
                if (connDevice != null) {
                    String realAddr = connDevice.getAddress();
                    // The record's address can differ from the un-bonded address, so the
                    // connection is looked up by the record's address.
                    BluetoothDevice bd = getRemoteDevice(realAddr);
                    if (bd != null && isConnectedDevice(bd))
                        disconnectBtDevice(bd);
                    syncHistoryBtDeviceRecord();
                }
            }
        }

        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {

        }

        @Override
        public void onPairError(BluetoothDevice device, BaseError error) {
            callbackManager.onError(error);
            // Only un-pair failure and pair timeout affect a removal. The error message carries
            // the device address, which must be valid and equal the task's history or mapped
            // device; otherwise the task stays pending.
            if (error != null && (error.getSubCode() == ErrorCode.SUB_ERR_BLUETOOTH_UN_PAIR_FAILED
                    || error.getSubCode() == ErrorCode.SUB_ERR_PAIR_TIMEOUT)) {
                String addr = error.getMessage();
                if (!BluetoothAdapter.checkBluetoothAddress(addr) || removeHistoryTask == null) {
                    return;
                }
                BluetoothDevice historyDevice = removeHistoryTask.getHistoryDevice();
                BluetoothDevice mappedDevice = removeHistoryTask.getMappedDevice();
                if ((historyDevice == null || !addr.equals(historyDevice.getAddress()))
                        && (mappedDevice == null || !addr.equals(mappedDevice.getAddress()))) {
                    return;
                }
                // An un-pair failure still deletes the record and reports success, then
                // disconnects whichever task device is connected, checking the history device
                // before the mapped one.
                if (error.getSubCode() == ErrorCode.SUB_ERR_BLUETOOTH_UN_PAIR_FAILED) {
                    HistoryBluetoothDevice historyBluetoothDevice = removeHistoryTask.getHistoryBluetoothDevice();
                    if (historyBluetoothDevice != null) {
                        List<HistoryBluetoothDevice> tempList = new ArrayList<>();
                        tempList.add(historyBluetoothDevice);
                        removeHistoryRecord(tempList);
                    }
                    JL_Log.i(TAG, "onPairError", "Un-Pair Bluetooth Device failed. But the record is still deleted.");
                    IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                    if (null != callback) {
                        callback.onSuccess(historyBluetoothDevice);
                    }
                    BluetoothDevice connectedDevice = null;
                    if (isConnectedDevice(historyDevice)) {
                        connectedDevice = historyDevice;
                    } else if (isConnectedDevice(mappedDevice)) {
                        connectedDevice = mappedDevice;
                    }
                    if (null != connectedDevice) {
                        disconnectBtDevice(connectedDevice);
                    }
                } else {
                    // On timeout the record is kept, and the callback gets the same error with its
                    // message replaced.
                    IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                    if (null != callback) {
                        error.setMessage("pairing callback timeout.");
                        callback.onError(error);
                    }
                }
                // Both outcomes end the task, so later bond events for these addresses take the
                // normal path in onBtDeviceBond.
                removeHistoryTask = null;
            }
        }
    };

    public final OnBrEdrListener brEdrListener = new OnBrEdrListener() {
        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            // Callbacks hear the profile status first; handleBrEdrProfileStatus may then start a
            // reconnect of the matching history device.
            callbackManager.onA2dpStatus(device, status);
            handleBrEdrProfileStatus(device, BluetoothProfile.A2DP, status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            callbackManager.onHfpStatus(device, status);
            handleBrEdrProfileStatus(device, BluetoothProfile.HEADSET, status);
        }

        @Override
        public void onEdrService(boolean success, int profileId, BluetoothProfile proxy) {

        }

        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
            callbackManager.onDeviceUuidsDiscovery(device, uuids);
        }

        @Override
        public void onBrEdrConnection(BluetoothDevice device, int bredrStatus) {
            callbackManager.onBrEdrConnection(device, bredrStatus);
            // Handles a BR/EDR link that neither this class nor the brEdr helper is connecting,
            // when reconnect is enabled. A history device whose GATT or SPP link is already up is
            // promoted through handleConnectSuccess; otherwise a reconnect is scheduled.
            if (bredrStatus == BluetoothProfile.STATE_CONNECTED
                    && getBluetoothOption().isReconnect()
                    && !BluetoothUtil.deviceEquals(device, getConnectingDevice())
                    && !BluetoothUtil.deviceEquals(device, brEdr.getConnectingBrEdrDevice())) {
                HistoryBluetoothDevice historyBluetoothDevice = deviceAddrManager.findHistoryBluetoothDevice(device);
                if (historyBluetoothDevice != null) {
                    BluetoothDevice historyDevice = getRemoteDevice(historyBluetoothDevice.getAddress());
                    if (isConnectedDevice(historyDevice)) {
                        handleConnectSuccess(historyDevice);
                        return;
                    }
                    long delay = getBluetoothOption().getReconnectDelay();
                    // Sets a floor of 300 ms: a configured delay of 100 becomes 300, while 2000
                    // stays 2000.
                    delay = Math.max(delay, 300L);
                    startTimeoutTask(MSG_RECONNECT_DEVICE, historyDevice, delay);
                }
            }
        }
    };

    public final OnBtSppListener sppListener = new OnBtSppListener() {
        @Override
        public void onSppConnection(BluetoothDevice device, int status) {
            callbackManager.onSppStatus(device, status);
            // SPP status goes straight to notifyConnectionStatus, which skips it when the stored
            // state already equals it.
            notifyConnectionStatus(device, status);
        }

        @Override
        public void onSwitchSppDevice(BluetoothDevice device) {

        }

        @Override
        public void onSppDataNotify(BluetoothDevice device, UUID uuid, byte[] data) {
            callbackManager.onSppDataNotification(device, data);
        }
    };

    public final OnBtBleListener bleListener = new OnBtBleListener() {
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            callbackManager.onBleConnection(device, status);
            // A BLE link is not reported as connected at once: status 1 goes out when the MTU
            // answer arrives, when no request is made, or when 6 seconds pass. Any other status is
            // reported immediately.
            if (status == 1) {
                requestMtuAfterConnect(device);
            } else {
                notifyConnectionStatus(device, status);
            }
        }

        @Override
        public void onBleBond(BluetoothDevice device, int bondStatus) {

        }

        @Override
        public void onSwitchBleDevice(BluetoothDevice device) {

        }

        @Override
        public void onBleMtuChanged(BluetoothDevice device, int block, int status) {
            callbackManager.onBleDataBlockChanged(device, block, status);
            // A pending MSG_CHANGE_BLE_MTU means this change answers the request made after
            // connecting; removing the timer first stops the timeout from sending status 1 a
            // second time.
            boolean isChangeBleMtu = mHandler.hasMessages(MSG_CHANGE_BLE_MTU);
            JL_Log.d(TAG, "onBleMtuChanged", "isChangeBleMtu : " + isChangeBleMtu);
            if (isChangeBleMtu) {
                removeTimeTask(MSG_CHANGE_BLE_MTU);
                notifyConnectionStatus(device, 1);
            }
        }

        @Override
        public void onBleDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
            callbackManager.onBleDataNotification(device, serviceUuid, characteristicUuid, value);
        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
            callbackManager.onBleNotificationStatus(device, serviceUuid, characteristicUuid, isEnable);
        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {
            callbackManager.onBleWriteStatus(device, serviceUuid, characteristicUuid, data, status);
        }

        @Override
        public void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            callbackManager.onConnectionUpdated(gatt, interval, latency, timeout, status);
        }
    };

    /**
     * Clears stored status for the device and, when the mapping is a valid Bluetooth address, for
     * its mapped address too, then hands the main-device role to another connected device if this
     * one held it.
     */
    public final void removeDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        JL_Log.d(TAG, "removeDevice", "device : " + device + ", mMappedAddr = " + mappedAddr);
        if (BluetoothAdapter.checkBluetoothAddress(mappedAddr)) {
            deviceStatusManager.removeDeviceStatus(mappedAddr);
        }
        deviceStatusManager.removeDeviceStatus(device);
        switchToOtherConnectedDevice(device);
    }


    public final void setConnectingDevice(BluetoothDevice device) {
        connectingDevice = device;
    }

    //region connect
    public final void requestMtuAfterConnect(BluetoothDevice device){
        boolean isRequest = false;
        int reqMtu = getBluetoothOption().getMtu();
        if (reqMtu > 20) {
            startTimeoutTask(MSG_CHANGE_BLE_MTU, device, 6000L);
            isRequest = requestBleMtu(device, reqMtu);
        }
        if (!isRequest) {
            removeTimeTask(MSG_CHANGE_BLE_MTU);
            notifyConnectionStatus(device, 1);
        }
    }

    /**
     * Does nothing when the stored state is already 2 (failed). Otherwise it reports the failure
     * first, so removeDevice runs on status 2, and then closes any GATT or SPP link on the device
     * and on its mapped address.
     */
    public final void handleConnectFailed(BluetoothDevice device) {
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "onConnectFailed", "connectionState = " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState != 2) {
            notifyConnectionStatus(device, 2);
            disconnectBtDevice(device);
        }
    }

    /**
     * Reports connected only when the stored state is not already 1 and checkDeviceIsCertify
     * accepts the device; with device auth on, a device that is not authenticated is left
     * unreported.
     */
    public final void handleConnectSuccess(BluetoothDevice device) {
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "onConnectSuccess", "connectionState = " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState != 1 && checkDeviceIsCertify(device)) {
            notifyConnectionStatus(device, 1);
        }
    }

    // status: 0 disconnected, 1 connected, 2 connect failed, 3 connecting
    public final void notifyConnectionStatus(BluetoothDevice device, int status) {
        // A report that equals the stored state is dropped, so a repeat such as a late MTU answer
        // after the timeout does not reach callbacks twice.
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "notifyConnectionStatus", "device : " + printDeviceInfo(device)
                + ", status : " + BluetoothUtil.printConnectionState(status)
                + ", connectionState : " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState == status) {
            JL_Log.w(TAG, "notifyConnectionStatus", "same status. skip");
            return;
        }
        // Status 3 (connecting) goes only to callbacks. Any final status frees the connecting slot
        // and its 40-second timer when the device matches the connecting one, either directly or
        // through the address mapping.
        if (status != 3) {
            if (isMatchDevice(device, getConnectingDevice())) {
                setConnectingDevice(null);
                removeTimeTask(MSG_CONNECT_DEVICE_TIMEOUT);
            }
            switch (status) {
                case 1:
                    // The first device to connect becomes the main device; later ones keep the
                    // current main device and only join the connected list.
                    if (getConnectedDevice() == null) {
                        setConnectedDevice(device);
                    }
                    JL_Log.d(TAG, "notifyConnectionStatus", "connected List : " + getConnectedDeviceList().size());
                    break;
                // A disconnect and a failure both clear stored status and may move the main-device
                // role to another device.
                case 0:
                    removeDevice(device);
                    break;
                case 2:
                    removeDevice(device);
                    break;
                default:
                    break;
            }
            // saveDeviceRecord returns early unless the device has a GATT or SPP link, so in
            // practice only connected devices are recorded.
            saveDeviceRecord(device);
        }
        // Callbacks get every status that was not skipped, including 3.
        callbackManager.onConnection(device, status);
    }

    //endregion

    //region Registered listener

    @Override
    public void addOnBrEdrListener(OnBrEdrListener listener) {
        // Listeners are registered on the helper that raises those events, next to this class's
        // own listener on the same helper.
        brEdr.addOnBrEdrListener(listener);
    }

    @Override
    public void removeOnBrEdrListener(OnBrEdrListener listener) {
        brEdr.removeOnBrEdrListener(listener);
    }

    @Override
    public void addOnBtBleListener(OnBtBleListener listener) {
        ble.addOnBtBleListener(listener);
    }

    @Override
    public void removeOnBtBleListener(OnBtBleListener listener) {
        ble.removeOnBtBleListener(listener);
    }

    @Override
    public void addOnBtDevicePairListener(OnBtDevicePairListener listener) {
        pair.addOnBtDevicePairListener(listener);
    }

    @Override
    public void removeOnBtDevicePairListener(OnBtDevicePairListener listener) {
        pair.removeOnBtDevicePairListener(listener);
    }

    @Override
    public void addOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        discovery.addOnBtDiscoveryListener(listener);
    }

    @Override
    public void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        discovery.removeOnBtDiscoveryListener(listener);
    }

    @Override
    public void addOnBtSppListener(OnBtSppListener listener) {
        spp.addOnBtSppListener(listener);
    }

    @Override
    public void removeOnBtSppListener(OnBtSppListener listener) {
        spp.removeOnBtSppListener(listener);
    }
    //endregion

    //region Override methods

    @Override
    public int startDeviceScan(long timeoutMillis) {
        // Scan calls return the discovery helper's result codes unchanged.
        return discovery.startDeviceScan(timeoutMillis);
    }

    @Override
    public int stopDeviceScan() {
        return discovery.stopDeviceScan();
    }

    @Override
    public boolean isDeviceScanning() {
        return discovery.isDeviceScanning();
    }

    @Override
    public boolean isBleScanning() {
        return discovery.isBleScanning();
    }

    @Override
    public int startBLEScan(long timeoutMillis) {
        return discovery.startBLEScan(timeoutMillis);
    }

    @Override
    public int stopBLEScan() {
        return discovery.stopBLEScan();
    }

    @Override
    public int getScanType() {
        return discovery.getScanType();
    }

    @Override
    public boolean isScanning() {
        return discovery.isScanning();
    }

    @Override
    public int pair(BluetoothDevice device) {
        // Pairing calls go to the pair helper, the same instance that brEdr, spp and ble were
        // built with.
        return pair.pair(device);
    }

    @Override
    public int pair(BluetoothDevice device, int transport) {
        return pair.pair(device, transport);
    }

    @Override
    public int unPair(BluetoothDevice device) {
        return pair.unPair(device);
    }

    @Override
    public boolean isPairing(BluetoothDevice device) {
        return pair.isPairing(device);
    }

    @Override
    public boolean tryToPair(BluetoothDevice device) {
        return pair.tryToPair(device);
    }

    @Override
    public boolean tryToPair(BluetoothDevice device, int transport) {
        return pair.tryToPair(device, transport);
    }

    @Override
    public boolean tryToUnPair(BluetoothDevice device) {
        return pair.tryToUnPair(device);
    }

    @Override
    public List<BluetoothDevice> getPairedDevices() {
        return pair.getPairedDevices();
    }

    @Override
    public boolean isPaired(BluetoothDevice device) {
        return pair.isPaired(device);
    }

    @Override
    public int connectBrEdrDevice(BluetoothDevice device) {
        // BR/EDR connect and profile calls pass straight to the brEdr helper.
        return brEdr.connectBrEdrDevice(device);
    }

    @Override
    public boolean isBrEdrConnecting() {
        return brEdr.isBrEdrConnecting();
    }

    @Override
    public BluetoothDevice getConnectingBrEdrDevice() {
        return brEdr.getConnectingBrEdrDevice();
    }

    @Override
    public BluetoothDevice getActivityBluetoothDevice() {
        return brEdr.getActivityBluetoothDevice();
    }

    @Override
    public boolean connectByProfiles(BluetoothDevice device) {
        return brEdr.connectByProfiles(device);
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        return brEdr.disconnectByProfiles(device);
    }

    @Override
    public int isConnectedByProfile(BluetoothDevice device) {
        return brEdr.isConnectedByProfile(device);
    }

    @Override
    public boolean connectByA2dp(BluetoothDevice device) {
        return brEdr.connectByA2dp(device);
    }

    @Override
    public boolean disconnectFromA2dp(BluetoothDevice device) {
        return brEdr.disconnectFromA2dp(device);
    }

    @Override
    public int isConnectedByA2dp(BluetoothDevice device) {
        return brEdr.isConnectedByA2dp(device);
    }

    @Override
    public boolean deviceHasA2dp(BluetoothDevice device) {
        // Profile support is read through BluetoothUtil with the context rather than through the
        // brEdr helper.
        return BluetoothUtil.deviceHasA2dp(mContext, device);
    }

    @Override
    public boolean connectByHfp(BluetoothDevice device) {
        return brEdr.connectByHfp(device);
    }

    @Override
    public boolean disconnectFromHfp(BluetoothDevice device) {
        return brEdr.disconnectFromHfp(device);
    }

    @Override
    public int isConnectedByHfp(BluetoothDevice device) {
        return brEdr.isConnectedByHfp(device);
    }

    @Override
    public boolean deviceHasHfp(BluetoothDevice device) {
        return BluetoothUtil.deviceHasHfp(mContext, device);
    }

    @Override
    public int connectSPPDevice(BluetoothDevice device) {
        // SPP calls pass straight to the spp helper.
        return spp.connectSPPDevice(device);
    }

    @Override
    public boolean disconnectSPPDevice(BluetoothDevice device) {
        return spp.disconnectSPPDevice(device);
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        return spp.writeDataToSppDevice(device, data);
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice device, UUID uuid, byte[] data) {
        return spp.writeDataToSppDevice(device, uuid, data);
    }

    @Override
    public BluetoothDevice getSppConnectingDevice() {
        return spp.getSppConnectingDevice();
    }

    @Override
    public boolean isSppConnecting() {
        return spp.isSppConnecting();
    }

    @Override
    public List<BluetoothDevice> getConnectedSppDevices() {
        return spp.getConnectedSppDevices();
    }

    @Override
    public void setConnectedSppDevice(BluetoothDevice device) {
        spp.setConnectedSppDevice(device);
    }

    @Override
    public BluetoothDevice getConnectedSPPDevice() {
        return spp.getConnectedSPPDevice();
    }

    @Override
    public boolean isConnectedSppDevice(BluetoothDevice device) {
        return spp.isConnectedSppDevice(device);
    }

    @Override
    public boolean disconnectBLEDevice(BluetoothDevice device) {
        // BLE calls pass straight to the ble helper.
        return ble.disconnectBLEDevice(device);
    }

    @Override
    public boolean isConnectedGattOverBrEdrDevice(BluetoothDevice device) {
        return ble.isConnectedGattOverBrEdrDevice(device);
    }

    @Override
    public boolean isConnectedGattDevice(BluetoothDevice device) {
        return ble.isConnectedGattDevice(device);
    }

    @Override
    public boolean isConnectedBleDevice(BluetoothDevice device) {
        return ble.isConnectedBleDevice(device);
    }

    @Override
    public int getBleMtu(BluetoothDevice device) {
        return ble.getBleMtu(device);
    }

    @Override
    public boolean requestBleMtu(BluetoothDevice device, int mtu) {
        return ble.requestBleMtu(device, mtu);
    }

    @Override
    public BluetoothDevice getConnectingBleDevice() {
        return ble.getConnectingBleDevice();
    }

    @Override
    public void setConnectedBleDevice(BluetoothDevice device) {
        ble.setConnectedBleDevice(device);
    }

    @Override
    public boolean isBleConnecting() {
        return ble.isBleConnecting();
    }

    @Override
    public BluetoothDevice getConnectedBleDevice() {
        return ble.getConnectedBleDevice();
    }

    @Override
    public List<BluetoothDevice> getConnectedBleDevices() {
        return ble.getConnectedBleDevices();
    }

    @Override
    public boolean isConnectedDevice(BluetoothDevice device) {
        // A device counts as connected only with a GATT link or an SPP link; an A2DP or HFP
        // connection alone does not count.
        return isConnectedGattDevice(device) || isConnectedSppDevice(device);
    }

    @Override
    public boolean isConnectedBLEDevice(BluetoothDevice device) {
        return isConnectedBleDevice(device);
    }

    @Override
    public int connectBtDevice(BluetoothDevice device) {
        // Chooses the way (0 BLE, 1 SPP, 2 GATT over BR/EDR). Classic devices use SPP and LE
        // devices use BLE. Dual or unknown devices use BLE if configured, then way 2 if the
        // history type or priority is 2, else SPP on the cached classic address. Any other type
        // keeps the configured priority. Example: a dual device with no BLE setting and a history
        // record of type 2 connects with way 2.
        if (checkBtEnvIsInvalid("connectBtDevice", device)) {
            return ErrorCode.SUB_ERR_PARAMETER;
        }
        int way = getBluetoothOption().getPriority();
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_DUAL:
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                if (isBleConfigured(device)) {
                    JL_Log.d(TAG, "connectBtDevice", "connectBLEDevice by configure");
                    way = 0;
                } else if (isGattOverEdrConfigured(device)) {
                    JL_Log.d(TAG, "connectBtDevice", "connectGattOverBrEdrDevice by configure");
                    way = 2;
                } else {
                    JL_Log.d(TAG, "connectBtDevice", "connectSPPDevice by configure");
                    way = 1;
                    // SPP needs the classic address, so the address from the target info or
                    // history record replaces the device when one is known; otherwise the device
                    // is kept.
                    device = getCacheEdrDevice(device);
                }
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                JL_Log.d(TAG, "connectBtDevice", "connectSPPDevice by device type");
                way = 1;
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                JL_Log.d(TAG, "connectBtDevice", "connectBLEDevice by device type");
                way = 0;
                break;
            default:
                break;
        }
        return connectBtDevice(device, way);
    }

    // way: 1 SPP, 2 GATT over BR/EDR, other values BLE
    @Override
    public int connectBtDevice(BluetoothDevice device, int way) {
        // A device that is already connected gets status 1 again and SUB_ERR_DEVICE_IS_CONNECTED,
        // with no state change. Only one connect may run at a time, and getConnectingDevice also
        // asks the BLE and SPP helpers, so a connect they started blocks this one.
        if (checkBtEnvIsInvalid("connectBtDevice", device)) {
            return ErrorCode.SUB_ERR_PARAMETER;
        }
        JL_Log.d(TAG, "connectBtDevice", "device : " + printDeviceInfo(device) + ", way : " + BluetoothConstant.printProtocolType(way));
        if (isConnectedDevice(device)) {
            callbackManager.onConnection(device, 1);
            return ErrorCode.SUB_ERR_DEVICE_IS_CONNECTED;
        }
        BluetoothDevice connectingDevice = getConnectingDevice();
        if (connectingDevice != null) {
            JL_Log.i(TAG, "connectBtDevice", CommonUtil.formatString("Device(%s) is connecting.", printDeviceInfo(connectingDevice)));
            return ErrorCode.SUB_ERR_DEVICE_CONNECTING;
        }

        // The slot and the 40-second timeout are set before status 3 is reported and before the
        // transport starts, so a quick result from the transport finds them and can clear them.
        // The transport's own code is returned.
        setConnectingDevice(device);
        startTimeoutTask(MSG_CONNECT_DEVICE_TIMEOUT, device, 40000L);
        notifyConnectionStatus(device, 3);
        int ret;
        switch (way) {
            case 1:
                ret = connectSPPDevice(device);
                break;
            case 2:
                BluetoothOption bluetoothOption = getBluetoothOption();
                // GATT over BR/EDR is a BLE connect with transport 1
                // (BluetoothDevice.TRANSPORT_BREDR) and the LE 1M PHY; the other settings are
                // copied from the current option.
                BleConnectParam bleConnectParam = new BleConnectParam()
                        .setMandatoryUseBLE(bluetoothOption.isMandatoryUseBLE())
                        .setMtu(bluetoothOption.getMtu())
                        .setReconnect(bluetoothOption.isReconnect())
                        .setAutoConnectBle(bluetoothOption.isAutoConnectBle())
                        .setMandatoryUseBLE(bluetoothOption.isMandatoryUseBLE())
                        .setUseBleBondWay(bluetoothOption.isUseBleBondWay())
                        .setReconnectDelay(bluetoothOption.getReconnectDelay())
                        .setTransport(1)
                        .setPreferredPhy(BluetoothDevice.PHY_LE_1M);
                ret = connectBLEDevice(device, bleConnectParam);
                break;
            default:
                // Any way other than 1 or 2 uses the BLE helper's connect with its own default
                // parameters.
                ret = connectBLEDevice(device);
                break;
        }
        return ret;
    }

    @Override
    public int connectBLEDevice(BluetoothDevice device) {
        return ble.connectBLEDevice(device);
    }

    @Override
    public int connectBLEDevice(BluetoothDevice device, BleConnectParam param) {
        return ble.connectBLEDevice(device, param);
    }

    /**
     * Closes GATT in preference to SPP on the given address, then does the same on the mapped
     * address when that address differs; an invalid environment or device returns with nothing
     * done.
     */
    @Override
    public void disconnectBtDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("disconnectBtDevice", device)) return;
        JL_Log.d(TAG, "disconnectBtDevice", "device : " + printDeviceInfo(device));
        if (isConnectedGattDevice(device)) {
            disconnectBLEDevice(device);
        } else if (isConnectedSppDevice(device)) {
            disconnectSPPDevice(device);
        }
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        BluetoothDevice mappedDevice = getRemoteDevice(mappedAddr);
        // getRemoteDevice can give null for an unmapped address, and the equality check keeps a
        // device mapped to itself from being handled twice.
        if (mappedDevice != null && !mappedAddr.equals(device.getAddress())) {
            if (isConnectedGattDevice(mappedDevice)) {
                disconnectBLEDevice(mappedDevice);
                return;
            }
            if (isConnectedSppDevice(mappedDevice)) {
                disconnectSPPDevice(mappedDevice);
            }
        }
    }

    @Override
    public boolean isReconnecting() {
        return reconnectManager.isReconnecting();
    }

    @Override
    public boolean stopReconnect() {
        // Returns true only when a reconnect was running and has been asked to stop.
        if (isReconnecting()) {
            reconnectManager.stopReconnect();
            return true;
        }
        return false;
    }

    @Override
    public void reconnectHistoryBluetoothDevice(final HistoryBluetoothDevice historyDevice, long delay, OnReconnectHistoryRecordListener listener) {
        JL_Log.d(TAG, "reconnectHistoryBluetoothDevice", "" + historyDevice);
        // The saved connect way is the reconnect role unless the chip type forces one.
        int reconnectRole = historyDevice.getType();
        int srcType = historyDevice.getChipType();
        // these chip types are always reconnected with way 0
        if (srcType == 8 || srcType == 9 || srcType == 13) {
            reconnectRole = 0;
        } else if (srcType == 3 || srcType == 12) {
            reconnectRole = 0;
        }
        // The reconnect manager gets the record's own address, the forced or saved role, and the
        // LE Audio flag.
        reconnectManager.reconnectDevice(historyDevice.getAddress(), reconnectRole, historyDevice.isSupportLeAudio(), delay, listener);
    }

    @Override
    public boolean fastConnect() {
        // Prunes records with no paired address first; each remaining record goes to the reconnect
        // manager. Returns false when a reconnect is already running or history is empty.
        syncHistoryBtDeviceRecord();
        boolean isDeviceReconnecting = isReconnecting();
        JL_Log.d(TAG, "fastConnect", "isDeviceReconnecting : " + isDeviceReconnecting);
        if (!isDeviceReconnecting) {
            List<HistoryBluetoothDevice> mHistoryBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
            if (mHistoryBluetoothDeviceList != null && !mHistoryBluetoothDeviceList.isEmpty()) {
                for (HistoryBluetoothDevice historyBluetoothDevice : mHistoryBluetoothDeviceList) {
                    reconnectManager.reconnectHistory(historyBluetoothDevice);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public List<BluetoothDevice> getDevicesConnectedByProfile() {
        return BluetoothUtil.getSystemConnectedBtDeviceList(mContext);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Stores what the helpers report in the field, so a device found here stays main until
        // setConnectedDevice or removeDevice replaces it.
        if (connectedDevice == null) {
            connectedDevice = getConnectedBleDevice();
        }
        if (connectedDevice == null) {
            connectedDevice = getConnectedSPPDevice();
        }
        return connectedDevice;
    }

    @Override
    public BluetoothDevice getConnectingDevice() {
        // Writes through setConnectingDevice, so a connect started directly on the BLE or SPP
        // helper also fills this class's slot.
        if (connectingDevice == null) {
            setConnectingDevice(getConnectingBleDevice());
        }
        if (connectingDevice == null) {
            setConnectingDevice(getSppConnectingDevice());
        }
        return connectingDevice;
    }

    @Override
    public List<BluetoothDevice> getConnectedDeviceList() {
        // BLE devices come first, and SPP devices are added only if they are not already listed,
        // so a device with both links appears once; the result is a new list.
        List<BluetoothDevice> targetDevices = new ArrayList<>(getConnectedBleDevices());
        List<BluetoothDevice> sppDevices = getConnectedSppDevices();
        if (!sppDevices.isEmpty()) {
            for (BluetoothDevice device : sppDevices) {
                if (!targetDevices.contains(device)) {
                    targetDevices.add(device);
                }
            }
        }
        return targetDevices;
    }

    @Override
    public List<BluetoothDevice> getConnectedSppList() {
        return spp.getConnectedSppDevices();
    }

    @Override
    public boolean isConnecting() {
        // True while the slot or either helper reports a connect in progress.
        return getConnectingDevice() != null || isBleConnecting() || isSppConnecting();
    }

    /**
     * Returns the saved connect way of the device or of its mapped address,
     * otherwise the configured priority.
     */
    public final int getDeviceConnectWay(BluetoothDevice device) {
        // Looks up the way for the device address, then for its mapped address, then falls back to
        // the option priority; -1 from the manager means no record, and a null device gives -1.
        if (device == null) {
            return -1;
        }
        int way = deviceAddrManager.getDeviceConnectWay(device.getAddress());
        if (way != -1) {
            return way;
        }
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        int mappedWay = deviceAddrManager.getDeviceConnectWay(mappedAddr);
        if (mappedWay != -1) {
            return mappedWay;
        }
        return getBluetoothOption().getPriority();
    }

    /**
     * 是否设置蓝牙连接方式
     * @param device 蓝牙设备
     * @return true: 设置
     */
    public final boolean isBleConfigured(BluetoothDevice device) {
        // Uses BluetoothUtil to check, from the option and the device, whether BLE is the
        // configured transport.
        return BluetoothUtil.isUseBle(getBluetoothOption(), device);
    }

    /**
     * 是否设置 通过经典蓝牙连接BLE.
     *
     * @param device 蓝牙设备
     * @return true: 设置
     */
    public final boolean isGattOverEdrConfigured(BluetoothDevice device) {
        HistoryBluetoothDevice historyBluetoothDevice;
        // A history record's type overrides the global priority, so a device last connected by way
        // 2 keeps that way even after the priority changes.
        int priority = getBluetoothOption().getPriority();
        if (device != null) {
            historyBluetoothDevice = findHistoryBluetoothDevice(device.getAddress());
            if (historyBluetoothDevice != null) {
                priority = historyBluetoothDevice.getType();
            }
        }
        return priority == 2;
    }

    @Override
    @Deprecated
    public void checkBleIsConnected() {
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        // Looks up the GATT of the BLE helper's main device.
        return getDeviceGatt(getConnectedBleDevice());
    }


    @Override
    public List<BluetoothDevice> getPairedBLEDevices() {
        return BluetoothUtil.getPairedBLEDevices(mContext);
    }

    @Override
    public ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() {
        return discovery.getDiscoveredBluetoothDevices();
    }

    @Override
    public String getFunctionType() {
        return "bluetooth";
    }

    @Override
    public BluetoothGatt getDeviceGatt(BluetoothDevice device) {
        return ble.getDeviceGatt(device);
    }

    @Override
    public boolean enableBLEDeviceNotification(BluetoothGatt gatt, BleCharacteristic bleCharacteristic) {
        return ble.enableBLEDeviceNotification(gatt, bleCharacteristic);
    }

    @Override
    public boolean writeDataToBLEDevice(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Returns only whether the device had a GATT link when the write was handed over; the
        // async result goes to an empty callback and is lost, so callers who need it use
        // writeDataByBleAsync.
        boolean isConnected = isConnectedGattDevice(device);
        if (isConnected) {
            writeDataByBleAsync(device, serviceUuid, characteristicUuid, data, (device1, serviceUuid1, characteristicUuid1, status, value) -> {

            });
        } else {
            JL_Log.d(TAG, "writeDataToBLEDevice", CommonUtil.formatString("Device(%s) is disconnected.", device));
        }
        return isConnected;
    }

    @Override
    public boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        return ble.writeDataByBleSync(device, serviceUuid, characteristicUuid, data);
    }

    @Override
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
        ble.writeDataByBleAsync(device, serviceUuid, characteristicUuid, data, callback);
    }

    @Override
    public boolean registerBluetoothCallback(IBluetoothCallback callback) {
        return callbackManager.addCallback(callback);
    }

    @Override
    public boolean unregisterBluetoothCallback(IBluetoothCallback callback) {
        return callbackManager.removeCallback(callback);
    }

    @Override
    public BluetoothDevice getRemoteDevice(String address) {
        return BluetoothUtil.getRemoteDevice(address);
    }

    @Override
    public HistoryBluetoothDevice findHistoryBluetoothDevice(String address) {
        return deviceAddrManager.findHistoryBluetoothDevice(address);
    }

    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback) {
        // Stops any reconnect, checks the address is in history, disconnects the device, then
        // builds a task with the history device and its mapped device and runs
        // handleRemoveHistoryTask to un-pair. Completion comes later through onBtDeviceBond or
        // onPairError.
        if (null != device) {
            stopReconnect();
            List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
            // A negative index means the address is not in history, which ends in the error
            // callback below.
            if (deviceAddrManager.isContains(historyBluetoothDeviceList, device.getAddress()) >= 0) {
                String realAddr = device.getAddress();
                String mappedAddr = deviceAddrManager.getDeviceAddr(realAddr);
                if (BluetoothAdapter.checkBluetoothAddress(realAddr)) {
                    BluetoothDevice firstDevice = getRemoteDevice(realAddr);
                    BluetoothDevice secondDevice = getRemoteDevice(mappedAddr);
                    BluetoothDevice historyDevice = getRemoteDevice(realAddr);
                    // Disconnects the history device before un-pairing starts.
                    if (BluetoothUtil.deviceEquals(firstDevice, historyDevice)
                            || BluetoothUtil.deviceEquals(secondDevice, historyDevice)) {
                        disconnectBtDevice(historyDevice);
                    }
                    // Replaces any earlier pending task; the listeners only ever finish the newest
                    // one.
                    removeHistoryTask = new RemoveHistoryDeviceTask(device, firstDevice, secondDevice, callback);
                    JL_Log.i(TAG, "removeHistoryDevice", "task : " + removeHistoryTask);
                    handleRemoveHistoryTask();
                    return;
                } else {
                    // A record whose address is not a valid Bluetooth address is deleted at once,
                    // but the caller still gets the error below.
                    JL_Log.i(TAG, "removeHistoryDevice", "Not found cache address.");
                    List<HistoryBluetoothDevice> tempList = new ArrayList<>();
                    tempList.add(device);
                    removeHistoryRecord(tempList);
                }
            } else {
                JL_Log.i(TAG, "removeHistoryDevice", "Not found cache history.");
            }
        }
        // Reached on every path that did not start a task: the task field is reset and the
        // callback gets SUB_ERR_OP_FAILED.
        removeHistoryTask = null;
        if (callback != null) {
            callback.onError(new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_OP_FAILED, "remove historyDevice failed."));
        }
    }

    /**
     * Does nothing unless the global switch allows it or when either device is null. When device
     * is the main device, target becomes the brEdr helper's activity device unless it already is.
     * Otherwise the main device's classic address is used instead, again unless it is already
     * active.
     */
    public final void tryToChangeActivityDevice(BluetoothDevice device, BluetoothDevice target) {
        if (!BluetoothConstant.IS_CHANGE_ACTIVITY_DEVICE || device == null || target == null) {
            return;
        }
        BluetoothDevice connectedDevice = getConnectedDevice();
        BluetoothDevice activityDevice = getActivityBluetoothDevice();
        if (BluetoothUtil.deviceEquals(device, connectedDevice)) {
            if (BluetoothUtil.deviceEquals(activityDevice, target)) {
                target = null;
            }
        } else {
            target = getCacheEdrDevice(connectedDevice);
            if (BluetoothUtil.deviceEquals(activityDevice, target)) {
                target = null;
            }
        }
        if (target != null) {
            boolean isSet = setActivityBluetoothDevice(target);
            JL_Log.d(TAG, "tryToChangeActivityDevice", "setActivityBluetoothDevice : " + isSet + ", device : " + printDeviceInfo(target));
        }
    }

    @Override
    public boolean setActivityBluetoothDevice(BluetoothDevice bluetoothDevice) {
        return brEdr.setActivityBluetoothDevice(bluetoothDevice);
    }

    @Override
    public int startConnectByBreProfiles(BluetoothDevice edrDevice) {
        JL_Log.d(TAG, "startConnectByBreProfiles", "edrDevice : " + printDeviceInfo(edrDevice));
        return brEdr.connectBrEdrDevice(edrDevice);
    }

    // Whether the device is allowed to connect or not is determined.
    @Override
    public boolean checkDeviceIsCertify(BluetoothDevice device) {
        // With device auth off every device passes; with it on, only devices marked as
        // authenticated in deviceStatusManager pass.
        return !getBluetoothOption().isUseDeviceAuth() || deviceStatusManager.isAuthBtDevice(device);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothUtil.isBluetoothEnable();
    }

    @Override
    public boolean disableBluetooth() {
        return BluetoothUtil.disableBluetooth(mContext);
    }

    @Override
    public boolean enableBluetooth() {
        return BluetoothUtil.enableBluetooth(mContext);
    }

    @Override
    public void syncHistoryBtDeviceRecord() {
        // Deletes history records for which neither the real nor the mapped address is in the
        // paired list; an invalid environment or a null list leaves history untouched.
        if (checkBtEnvIsInvalid("syncHistoryBtDeviceRecord")) return;
        List<BluetoothDevice> pairedList = getPairedDevices();
        List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
        if (pairedList != null && historyBluetoothDeviceList != null) {
            List<HistoryBluetoothDevice> tempList = new ArrayList<>();
            for (HistoryBluetoothDevice historyBluetoothDevice : historyBluetoothDeviceList) {
                if (historyBluetoothDevice == null) continue;
                String realAddr = historyBluetoothDevice.getAddress();
                String mapAddr = deviceAddrManager.getDeviceAddr(realAddr);
                // BLE records are skipped without a mapped address, with chip type 12 or when BLE is mandatory
                if (historyBluetoothDevice.getType() == 0) {
                    if ((mapAddr == null) || (historyBluetoothDevice.getChipType() == 12) || (mBluetoothOption.isMandatoryUseBLE())) {
                        continue;
                    }
                }
                boolean isExist = false;
                for (BluetoothDevice device : pairedList) {
                    if (null == device) continue;
                    String tempAddr = device.getAddress();
                    // A match on either address keeps the record, so a record whose own address is
                    // no longer paired survives while its mapped address is paired.
                    if (tempAddr.equals(realAddr) || tempAddr.equals(mapAddr)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    JL_Log.d(TAG, "syncHistoryBtDeviceRecord", "mDeleteDevice : " + historyBluetoothDevice);
                    tempList.add(historyBluetoothDevice);
                }
            }
            // removeHistoryRecord ignores an empty list, so when every record matches, history is
            // not rewritten.
            removeHistoryRecord(tempList);
        }
    }

    @Override
    public void synchronizationBtDeviceStatus() {
        // With nothing connected, connecting or reconnecting, fastConnect starts history
        // reconnects. With a connected device, BR/EDR profiles are restored on its classic address
        // when isConnectedByProfile reports 0 and the address is not LE-only. The profile step is
        // skipped during forced upgrade or low-power mode, or when low power is set in the option.
        if (checkBtEnvIsInvalid("synchronizationBtDeviceStatus")) return;
        BluetoothDevice connectedDevice = getConnectedDevice();
        if (connectedDevice == null) {
            if (!isConnecting() && !reconnectManager.isReconnecting()) {
                fastConnect();
            }
        } else {
            if (deviceStatusManager.isMandatoryUpgrade(connectedDevice)
                    || deviceStatusManager.isEnterLowPowerMode(connectedDevice)
                    || mBluetoothOption.isEnterLowPowerMode()) {
                return;
            }
            BluetoothDevice cacheEdrDevice = getCacheEdrDevice(connectedDevice);
            // getCacheEdrDevice never returns null for a non-null device, and the else branch
            // guarantees one.
            int connectionStatus = isConnectedByProfile(cacheEdrDevice);
            if (cacheEdrDevice != null && cacheEdrDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE
                    && connectionStatus == 0) {
                startConnectByBreProfiles(cacheEdrDevice);
            }
        }
    }


    @Override
    public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        // Resolves a device to a classic address: first the target info cached for a connected
        // device, then a valid classic address from its history record, and otherwise the device
        // itself. Null input gives null.
        BluetoothDevice edrDevice = null;
        if (device == null) {
            return null;
        }
        if (isConnectedDevice(device)) {
            TargetInfoResponse cache = deviceStatusManager.getDeviceInfo(device);
            if (cache != null) {
                edrDevice = getRemoteDevice(cache.getEdrAddr());
            }
        }
        String edrAddr = device.getAddress();
        if (edrDevice == null) {
            HistoryBluetoothDevice connDevice = findHistoryBluetoothDevice(edrAddr);
            if (connDevice != null) {
                edrAddr = connDevice.getClassicAddress();
                if (CHexConver.checkBluetoothAddress(edrAddr)) {
                    edrDevice = getRemoteDevice(edrAddr);
                    JL_Log.d(TAG, "getCacheEdrDevice", "edrAddr : " + edrAddr + ", classic : " + BluetoothUtil.printBtDeviceInfo(edrDevice));
                }
            }
        }
        return edrDevice == null ? device : edrDevice;
    }

    @Override
    public void setBluetoothOption(BluetoothOption options) {
        // A null option is replaced by the default, and the same instance is given to the base
        // class and to each helper.
        if (options == null) {
            options = BluetoothOption.createDefaultOption();
        }
        super.setBluetoothOption(options);
        discovery.setBluetoothOption(options);
        pair.setBluetoothOption(options);
        ble.setBluetoothOption(options);
        spp.setBluetoothOption(options);
        brEdr.setBluetoothOption(options);
    }

    @Override
    public void destroy() {
        // Stops scans and disconnects and forgets each connected device. Each helper then loses
        // this class's listener before it is destroyed, so events raised while it shuts down do
        // not reach here. Last, the managers are released and the receiver is unregistered.
        JL_Log.i(TAG, "destroy", ">>>");
        // Stops both the BLE and the classic scan when any scan is running.
        if (isScanning()) {
            stopBLEScan();
            stopDeviceScan();
        }
        disconnectAllConnectedDevices();
        setConnectingDevice(null);
        ble.removeOnBtBleListener(bleListener);
        ble.destroy();
        spp.removeOnBtSppListener(sppListener);
        spp.destroy();
        brEdr.removeOnBrEdrListener(brEdrListener);
        brEdr.destroy();
        pair.removeOnBtDevicePairListener(pairListener);
        pair.destroy();
        discovery.removeOnBtDiscoveryListener(discoveryListener);
        discovery.destroy();
        deviceAddrManager.release();
        reconnectManager.destroy();
        deviceStatusManager.release();
        callbackManager.release();
        unregisterConnectionReceiver();
    }

    //endregion

    //region private method

    public final boolean handleBondedTaskDevice(BluetoothDevice device) {
        // Matches a device that is no longer bonded against the pending task's history or mapped
        // device. A match moves the task on and returns true, which makes onBtDeviceBond skip its
        // generic cleanup. Reading the bond state needs the connect permission.
        if (device != null && CommonUtil.checkHasConnectPermission(mContext)
                && device.getBondState() == BluetoothDevice.BOND_NONE && removeHistoryTask != null) {
            BluetoothDevice firstDevice = removeHistoryTask.getHistoryDevice();
            if (BluetoothUtil.deviceEquals(device, firstDevice)) {
                handleRemoveHistoryTask();
                return true;
            }
            BluetoothDevice secondDevice = removeHistoryTask.getMappedDevice();
            if (BluetoothUtil.deviceEquals(device, secondDevice)) {
                handleRemoveHistoryTask();
                return true;
            }
        }
        return false;
    }

    /**
     * Un-pairs one address per call and relies on the resulting bond event to call it again. When
     * the history device is classic, the mapped device is tried first. Example: history A
     * (classic) mapped to B. B is un-paired; its BOND_NONE event re-enters, B is no longer paired,
     * so A is un-paired. The next call finds neither paired, deletes the record and reports
     * success.
     */
    public final void handleRemoveHistoryTask() {
        if (removeHistoryTask == null || !CommonUtil.checkHasConnectPermission(mContext)) {
            JL_Log.i(TAG, "checkRemoveHistoryDeviceTask", "param is error.");
            return;
        }
        HistoryBluetoothDevice historyBluetoothDevice = removeHistoryTask.getHistoryBluetoothDevice();
        BluetoothDevice device1 = removeHistoryTask.getHistoryDevice();
        BluetoothDevice device2 = removeHistoryTask.getMappedDevice();
        IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
        if (device1 != null && device1.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            BluetoothDevice temp = device1;
            device1 = device2;
            device2 = temp;
        }
        boolean isPairFirstDevice = isPaired(device1);
        JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isPairFirstDevice : " + isPairFirstDevice);
        if (isPairFirstDevice) {
            boolean isAddUnPairFirstDevice = tryToUnPair(device1);
            JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isAddUnPairFirstDevice : " + isAddUnPairFirstDevice);
            // false means the un-pair request could not be started; the record is still deleted,
            // but the task ends with SUB_ERR_OP_FAILED.
            if (!isAddUnPairFirstDevice) {
                List<HistoryBluetoothDevice> tempList = new ArrayList<>();
                tempList.add(historyBluetoothDevice);
                removeHistoryRecord(tempList);
                removeHistoryTask = null;
                if (null != callback) {
                    callback.onError(new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_OP_FAILED));
                }
            }
        } else {
            boolean isPairSecondDevice = isPaired(device2);
            JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isPairSecondDevice : " + isPairSecondDevice);
            if (isPairSecondDevice) {
                boolean isAddUnPairSecondDevice = tryToUnPair(device2);
                JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isAddUnPairSecondDevice : " + isAddUnPairSecondDevice);
                if (!isAddUnPairSecondDevice) {
                    List<HistoryBluetoothDevice> tempList = new ArrayList<>();
                    tempList.add(historyBluetoothDevice);
                    removeHistoryRecord(tempList);
                    removeHistoryTask = null;
                    if (null != callback) {
                        callback.onError(new BaseError(ErrorCode.ERR_COMMON, ErrorCode.SUB_ERR_OP_FAILED, "removeHistoryDevice failed."));
                    }
                }
            } else {
                List<HistoryBluetoothDevice> tempList = new ArrayList<>();
                tempList.add(historyBluetoothDevice);
                removeHistoryRecord(tempList);
                removeHistoryTask = null;
                if (null != callback) {
                    callback.onSuccess(historyBluetoothDevice);
                }
            }
        }
    }

    /**
     * True when the address mapped from this device has an SPP link; false for null input or when
     * no device can be made from the mapping.
     */
    public final boolean isMappedSppConnected(BluetoothDevice edrDevice) {
        if (edrDevice == null) return false;
        String mapAddr = deviceAddrManager.getDeviceAddr(edrDevice.getAddress());
        BluetoothDevice device = getRemoteDevice(mapAddr);
        return device != null && isConnectedSppDevice(device);
    }

    /**
     * With no connections left, the main device is cleared. If the removed device was main,
     * history is scanned from its end, and the first record whose address is still connected
     * becomes main; if none is, the main device stays as it is.
     */
    public final void switchToOtherConnectedDevice(BluetoothDevice device) {
        List<BluetoothDevice> connectedDevices = getConnectedDeviceList();
        if (connectedDevices.isEmpty()) {
            setConnectedDevice(null);
        } else {
            BluetoothDevice mainDevice = getConnectedDevice();
            if (BluetoothUtil.deviceEquals(mainDevice, device)) {
                List<HistoryBluetoothDevice> historyList = deviceAddrManager.getHistoryBtDeviceList();
                if (historyList != null) {
                    for (int i = historyList.size() - 1; i >= 0; i--) {
                        HistoryBluetoothDevice tmp = historyList.get(i);
                        if (tmp == null) continue;
                        BluetoothDevice btDevice = getRemoteDevice(tmp.getAddress());
                        if (isConnectedDevice(btDevice)) {
                            setConnectedDevice(btDevice);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the device equals the current main device. Otherwise it replaces the
     * field, updates the matching helper's main device (GATT before SPP) and saves the record.
     * Callbacks hear of a switch only when there was a previous main device. Null clears the field
     * without telling the helpers.
     */
    @Override
    public void setConnectedDevice(BluetoothDevice device) {
        BluetoothDevice historyDevice = getConnectedDevice();
        if (!BluetoothUtil.deviceEquals(historyDevice, device)) {
            connectedDevice = device;
            if (isConnectedDevice(device)) {
                if (isConnectedGattDevice(device)) {
                    setConnectedBleDevice(device);
                } else if (isConnectedSppDevice(device)) {
                    setConnectedSppDevice(device);
                }
                saveDeviceRecord(device);
                if (historyDevice != null) {
                    callbackManager.onSwitchConnectedDevice(device);
                }
            }
            JL_Log.d(TAG, "setConnectedDevice", "device : " + BluetoothUtil.printBtDeviceInfo(connectedDevice));
        }
    }

    /**
     * SPP is checked before GATT over BR/EDR, so a device with both links is recorded as way 1; a
     * plain GATT link stays 0. The device is also stored as the cached BLE address.
     */
    public final void saveDeviceRecord(BluetoothDevice device) {
        if (!isConnectedDevice(device)) {
            return;
        }
        // way: 0 BLE, 1 SPP, 2 GATT over BR/EDR
        int way = 0;
        if (isConnectedSppDevice(device)) {
            way = 1;
        } else if (isConnectedGattOverBrEdrDevice(device)) {
            way = 2;
        }
        deviceAddrManager.saveBluetoothDeviceAddr(device, way);
        deviceAddrManager.saveCacheBleDeviceAddr(device);
    }

    /**
     * Needs a non-empty history and a non-empty delete list no longer than history. Removes the
     * records and saves the list only if something was removed. For each deleted record it checks
     * the BLE-side address (the real one for type 0, else the mapped one) against the cached BLE
     * address and clears that cache when they match.
     */
    public final void removeHistoryRecord(List<HistoryBluetoothDevice> deleteDeviceList) {
        List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
        if (historyBluetoothDeviceList != null && !historyBluetoothDeviceList.isEmpty()
                && deleteDeviceList != null && !deleteDeviceList.isEmpty()
                && historyBluetoothDeviceList.size() >= deleteDeviceList.size()) {
            // removeAll relies on HistoryBluetoothDevice.equals and returns true only if at least
            // one record was removed.
            boolean isDeleteRecord = historyBluetoothDeviceList.removeAll(deleteDeviceList);
            JL_Log.d(TAG, "removeHistoryRecord", "isDeleteRecord : " + isDeleteRecord);
            if (isDeleteRecord) {
                deviceAddrManager.syncHistoryBluetoothDeviceRecord(historyBluetoothDeviceList);
                //同步回连BLE DEVICE地址
                String bleAddress = deviceAddrManager.getCacheBleDeviceAddr();
                for (HistoryBluetoothDevice device : deleteDeviceList) {
                    if (device == null) {
                        continue;
                    }
                    String realAddr = device.getAddress();
                    String mapAddr = deviceAddrManager.getDeviceAddr(realAddr);
                    String address = device.getType() == 0 ? realAddr : mapAddr;
                    if (deviceAddrManager.isMatchDevice(bleAddress, address)) {
                        JL_Log.d(TAG, "removeHistoryRecord", "removeCacheBluetoothDeviceAddr " + bleAddress);
                        deviceAddrManager.removeCacheBluetoothDeviceAddr();
                    }
                    //check mapped address; if exist, remove map address;
                    if (BluetoothAdapter.checkBluetoothAddress(mapAddr)) {
                        JL_Log.d(TAG, "removeHistoryRecord", "removeDeviceAddr " + mapAddr);
                        deviceAddrManager.removeDeviceAddr(address);
                    }
                }
            }
        }
    }

    /**
     * Profile events for a BR/EDR connect the brEdr helper is running are only logged. Otherwise a
     * device that is related but is not the connecting device starts a history reconnect with no
     * delay when reconnect is on: on A2DP connect always, and on HFP connect when A2DP is
     * connected or absent.
     */
    public final void handleBrEdrProfileStatus(BluetoothDevice device, int profile, int brEdrStatus) {
        if (BluetoothUtil.deviceEquals(brEdr.getConnectingBrEdrDevice(), device)) {
            JL_Log.i(TAG, "handleBrEdrProfileStatus",
                    CommonUtil.formatString("Connecting brEdr, device : %s, protocol : %d, status : %s",
                            printDeviceInfo(device), profile, BluetoothUtil.printBtConnection(brEdrStatus)));
            return;
        }
        if (isDeviceRelated(device) && !BluetoothUtil.deviceEquals(device, getConnectingDevice())) {
            JL_Log.d(TAG, "handleBrEdrProfileStatus",
                    CommonUtil.formatString("device : %s, protocol : %d, status : %s",
                            printDeviceInfo(device), profile, BluetoothUtil.printBtConnection(brEdrStatus)));
            if (brEdrStatus == BluetoothProfile.STATE_CONNECTED) {
                boolean isReconnect = false;
                switch (profile) {
                    case BluetoothProfile.A2DP:
                        isReconnect = true;
                        break;
                    case BluetoothProfile.HEADSET:
                        // a device with A2DP is reconnected once A2DP is connected
                        isReconnect = (isConnectedByA2dp(device) == BluetoothProfile.STATE_CONNECTED) || !deviceHasA2dp(device);
                        break;
                    default:
                        break;
                }

                if (isReconnect && getBluetoothOption().isReconnect()) {
                    HistoryBluetoothDevice historyBluetoothDevice = findHistoryBluetoothDevice(device.getAddress());
                    if (historyBluetoothDevice != null) {
                        reconnectHistoryBluetoothDevice(historyBluetoothDevice, 0, null);
                    }
                }
            }
        }
    }

    public final boolean isMatchDevice(BluetoothDevice device, BluetoothDevice target) {
        return deviceAddrManager.isMatchDevice(device, target);
    }

    /**
     * A device is related when it matches the connecting device directly or by mapping, has a
     * history record, or is connected.
     */
    public final boolean isDeviceRelated(BluetoothDevice device) {
        if (device == null) return false;
        return isMatchDevice(device, getConnectingDevice())
                || deviceAddrManager.findHistoryBluetoothDevice(device) != null
                || isConnectedDevice(device);
    }

    /**
     * ACL link events only reach callbacks; they do not change the tracked connection state.
     */
    public final void notifyDeviceConnectStatus(BluetoothDevice device, int btStatus) {
        callbackManager.onBtDeviceConnectStatus(device, btStatus);
    }

    /**
     * Gets the ACL connect and disconnect broadcasts and forwards the device from EXTRA_DEVICE
     * with status 2 for connected and 0 for disconnected; any other action is ignored.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        private BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (Objects.requireNonNull(action)) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    JL_Log.d(TAG, "ACTION_ACL_CONNECTED", "device : " + printDeviceInfo(connectedDevice));
                    notifyDeviceConnectStatus(connectedDevice, 2);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    JL_Log.d(TAG, "ACTION_ACL_DISCONNECTED", "device : " + printDeviceInfo(disconnectedDevice));
                    notifyDeviceConnectStatus(disconnectedDevice, 0);
                    break;
            }
        }
    }

    /**
     * The null check on the field means repeated calls register only once;
     * unregisterConnectionReceiver clears the field, which allows registering again.
     */
    public final void registerConnectionReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            getContext().registerReceiver(connectionReceiver, intentFilter);
        }
    }

    public final void unregisterConnectionReceiver() {
        if (connectionReceiver != null) {
            getContext().unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    /**
     * getConnectedDeviceList returns a new list, so removeDevice changing state does not change
     * the loop. Each device is disconnected and its status dropped right away rather than after
     * the transport callback, and then the main device is cleared.
     */
    private void disconnectAllConnectedDevices() {
        List<BluetoothDevice> connectedDevices = getConnectedDeviceList();
        for (BluetoothDevice device : connectedDevices) {
            if (device == null) continue;
            disconnectBtDevice(device);
            removeDevice(device);
        }
        setConnectedDevice(null);
    }
    //endregion
}
