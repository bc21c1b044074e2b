/*
 * Runs Bluetooth discovery in two modes, BLE scanning (scanType 0) and classic device discovery
 * (scanType 1), one at a time: starting either stops the other. Results from the BLE scan
 * callbacks and the ACTION_FOUND broadcast are kept in bleDevices or edrDevices, with each
 * device's latest BleScanMessage in deviceMessages keyed by address, and forwarded through
 * listenerHelper. Each scan is bounded by a timeout message on the base Handler whose handling
 * calls the matching stop method. updateScanStatus is the single place that sets the scan flag,
 * clears or replays the caches and emits status changes.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.callback.OnBtDiscoveryListenerHelper;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothDiscovery;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDiscoveryListener;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能描述：蓝牙搜寻实现类
 * </p>
 */
public class BluetoothDiscovery extends BluetoothBase implements IBluetoothDiscovery {
    /**
     * Handler message ids for the BLE and classic scan timeouts; handleTaskMessage maps each to
     * its stop method.
     */
    public static final int MSG_BLE_SCAN_TIMEOUT = 1011;
    public static final int MSG_DEVICE_SCAN_TIMEOUT = 1022;
    public final BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner bleScanner;
    public final List<BluetoothDevice> bleDevices = new ArrayList<>();
    public final List<BluetoothDevice> edrDevices = new ArrayList<>();
    public final Map<String, BleScanMessage> deviceMessages = new HashMap<>();
    public final OnBtDiscoveryListenerHelper listenerHelper;
    /**
     * Legacy adapter callback, used only when no BluetoothLeScanner is available; its results are
     * always treated as connectable.
     */
    public final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> handleScanResult(device, rssi, scanRecord, true);
    public final ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            JL_Log.i(TAG, "filterDevice", "onScanFailed : " + errorCode);
            // An already-started scan is not treated as an error; any other failure is reported
            // and the BLE state is set to stopped.
            if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                return;
            }
            listenerHelper.onDiscoveryError(new BaseError(ErrorCode.ERR_OTHER, errorCode, "scan ble error."));
            updateScanStatus(true, false);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results without a scan record are dropped, since handleScanResult needs the raw
            // record bytes.
            if (null == result || null == result.getScanRecord()) {
                return;
            }
            boolean isEnable = result.isConnectable();
            handleScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), isEnable);
        }
    };
    /**
     * 0 for BLE, 1 for classic; updateScanStatus ignores updates for the mode that does not match
     * it and resets it to 0 on any stop.
     */
    public int scanType;
    /**
     * Classic discovery state is read from the adapter, but BLE scanning has no such query, so
     * this flag is the record of it; within this class it is written only by updateScanStatus.
     */
    public volatile boolean bleScanning;
    public BluetoothDiscoveryReceiver discoveryReceiver;
    public BluetoothReceiver bluetoothReceiver;

    public BluetoothDiscovery(Context context, BluetoothOption bluetoothOption) {
        super(context, bluetoothOption);
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = null;
        if (null != bluetoothManager) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Falls back to the default adapter when the system service or its adapter is missing; the
        // field can still be null on hardware without Bluetooth, which checkScanEnvInvalid
        // reports.
        this.bluetoothAdapter = null == bluetoothAdapter ? BluetoothAdapter.getDefaultAdapter() : bluetoothAdapter;
        listenerHelper = new OnBtDiscoveryListenerHelper();
        // Caches the LE scanner early and listens for adapter on/off changes until destroy.
        getBleScanner();
        registerBluetoothReceiver();
    }

    @Override
    public void addOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public void destroy() {
        // Pending timeouts are dropped before the scans are stopped; the stop calls return early
        // when permissions or Bluetooth are missing, but both receivers are unregistered
        // afterwards regardless.
        super.destroy();
        edrDevices.clear();
        bleDevices.clear();
        deviceMessages.clear();
        listenerHelper.release();
        mHandler.removeCallbacksAndMessages(null);
        stopDeviceScan();
        stopBLEScan();
        unregisterDiscoveryReceiver();
        unregisterBluetoothReceiver();
    }

    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * 获取已扫描到的设备
     *
     * @return 设备信息列表
     */
    @Override
    public ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() {
        // Returns a copy of the current mode's list; after any stop scanType is 0, so the BLE list
        // is returned.
        if (scanType == 1) {
            return new ArrayList<>(edrDevices);
        } else {
            return new ArrayList<>(bleDevices);
        }
    }

    @Override
    public String getFunctionType() {
        return "discovery";
    }

    @Override
    public int getScanType() {
        return scanType;
    }

    @Override
    public boolean handleTaskMessage(Message msg) {
        switch (msg.what) {
            case MSG_BLE_SCAN_TIMEOUT: {
                JL_Log.d(TAG, "MSG_DISCOVERY_BLE_TIMEOUT", "isBleScanning : " + isBleScanning());
                stopBLEScan();
            }
            break;
            case MSG_DEVICE_SCAN_TIMEOUT: {
                JL_Log.d(TAG, "MSG_DISCOVERY_EDR_TIMEOUT", "isDeviceScanning : " + isDeviceScanning());
                stopDeviceScan();
            }
            break;
            default:
                break;
        }
        // The base always returns true, marking the message handled.
        return super.handleTaskMessage(msg);
    }

    @Override
    public boolean isBleScanning() {
        return bleScanning;
    }

    @Override
    public boolean isDeviceScanning() {
        // Reports false whenever the strict scan environment check fails, including missing
        // location permission, even if the adapter is discovering.
        if (checkScanEnv("isDeviceScanning")) return false;
        return null != bluetoothAdapter && bluetoothAdapter.isDiscovering();
    }

    @Override
    public boolean isScanning() {
        return isBleScanning() || isDeviceScanning();
    }

    @Override
    public void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        listenerHelper.removeListener(listener);
    }

    @Override
    public int startBLEScan(long timeout) {
        // A failed environment check returns SUB_ERR_OP_FAILED before scanType is changed.
        if (checkScanEnv("startBLEScan")) return ErrorCode.SUB_ERR_OP_FAILED;
        scanType = 0;
        // A non-positive timeout means the default, e.g. startBLEScan(0) stops after 8000 ms.
        if (timeout <= 0) {
            timeout = 8 * 1000;
        }
        BluetoothLeScanner scanner = getBleScanner();
        // An ongoing BLE scan is not restarted: batched results are flushed, the timeout is
        // re-armed, and the status update sees a repeated start and replays cached devices.
        if (isBleScanning()) {
            JL_Log.d(TAG, "startBLEScan", "BLE is scanning. timeout = " + timeout);
            if (null != scanner) {
                scanner.flushPendingScanResults(bleScanCallback);
            }
            startTimeoutTask(MSG_BLE_SCAN_TIMEOUT, null, timeout);
            updateScanStatus(true, true);
        } else {
            // scanType is set to 1 around stopDeviceScan so updateScanStatus accepts the classic
            // stop, then set back to 0 for the BLE start.
            if (isDeviceScanning()) {
                scanType = 1;
                stopDeviceScan();
                scanType = 0;
            }
            // The started status is applied before the scanner starts, so the fresh-start branch
            // of updateScanStatus clears earlier BLE results first.
            startTimeoutTask(MSG_BLE_SCAN_TIMEOUT, null, timeout);
            updateScanStatus(true, true);
            if (null != scanner) {
                // No filters, aggressive matching and the maximum number of advertisements; only
                // the scan mode comes from the option.
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(mBluetoothOption.getBleScanMode())
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                        .build();
                // An empty filter list lets every advertisement reach bleScanCallback; filtering
                // happens in handleScanResult.
                scanner.startScan(new ArrayList<>(), scanSettings, bleScanCallback);
                JL_Log.d(TAG, "startBLEScan", "startScan success. timeout = " + timeout);
            } else {
                // If the legacy API refuses to start, the started status is rolled back and
                // SUB_ERR_REFLECT_WAY is returned.
                boolean ret = bluetoothAdapter.startLeScan(leScanCallback);
                JL_Log.d(TAG, "startBLEScan", "startLeScan : " + ret + ", timeout = " + timeout);
                if (!ret) {
                    updateScanStatus(true, false);
                    return ErrorCode.SUB_ERR_REFLECT_WAY;
                }

            }
        }
        return 0;
    }

    @Override
    public int startDeviceScan(long timeout) {
        if (checkScanEnv("startDeviceScan")) return ErrorCode.SUB_ERR_OP_FAILED;
        scanType = 1;
        if (timeout <= 0) {
            timeout = 8 * 1000;
        }
        // An ongoing discovery is kept and only its timeout renewed; updateScanStatus then replays
        // the cached classic devices.
        if (isDeviceScanning()) {
            startTimeoutTask(MSG_DEVICE_SCAN_TIMEOUT, null, timeout);
            updateScanStatus(false, true);
        } else {
            if (isBleScanning()) {
                JL_Log.d(TAG, "startDeviceScan", "BLE is scanning, so it needs to be stopped first.");
                // scanType is set to 0 around stopBLEScan so the BLE stop is not filtered out,
                // then restored to 1.
                scanType = 0;
                stopBLEScan();
                scanType = 1;
            }
            // The receiver is registered before startDiscovery so ACTION_DISCOVERY_STARTED is
            // caught; that broadcast, not this method, marks classic scanning as started. On
            // failure the stop update unregisters the receiver again.
            registerDiscoveryReceiver();
            boolean ret = bluetoothAdapter.startDiscovery();
            JL_Log.d(TAG, "startDeviceScan", "startDiscovery : " + ret);
            if (ret) {
                startTimeoutTask(MSG_DEVICE_SCAN_TIMEOUT, null, timeout);
            } else {
                updateScanStatus(false, false);
                return ErrorCode.SUB_ERR_REFLECT_WAY;
            }
        }
        return 0;
    }

    @Override
    public int stopBLEScan() {
        // Location permission is not required here, so a scan can still be stopped after it is
        // revoked.
        if (checkScanEnvInvalid("stopBLEScan", true)) return ErrorCode.SUB_ERR_OP_FAILED;
        if (isBleScanning()) {
            // Exceptions from stopping the scanner are swallowed; the stopped status is applied
            // afterwards in every case.
            try {
                BluetoothLeScanner scanner = getBleScanner();
                if (null != scanner) {
                    scanner.stopScan(bleScanCallback);
                    JL_Log.d(TAG, "stopBLEScan", "stopScan success.");
                } else {
                    if (null != bluetoothAdapter) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        JL_Log.d(TAG, "stopBLEScan", "stopLeScan success.");
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        } else {
            JL_Log.d(TAG, "stopBLEScan", "Not in search device state");
        }
        // Sent even when not scanning, so listeners get a stop and scanType resets to 0, unless
        // scanType is 1, in which case updateScanStatus ignores a BLE update.
        updateScanStatus(true, false);
        return 0;
    }

    @Override
    public int stopDeviceScan() {
        if (checkScanEnvInvalid("stopDeviceScan", true)) return ErrorCode.SUB_ERR_OP_FAILED;
        if (isDeviceScanning()) {
            boolean ret = bluetoothAdapter.cancelDiscovery();
            JL_Log.d(TAG, "stopDeviceScan", "cancelDiscovery : " + ret);
            // When cancelDiscovery fails, the status, timeout and receiver are left as they are.
            if (!ret) {
                return ErrorCode.SUB_ERR_REFLECT_WAY;
            }
        } else {
            JL_Log.d(TAG, "stopDeviceScan", "Not in search device state");
        }
        // Unregisters the discovery receiver and cancels the timeout, unless scanType is 0, which
        // makes updateScanStatus ignore a classic update.
        updateScanStatus(false, false);
        return 0;
    }

    private void unregisterDiscoveryReceiver() {
        if (discoveryReceiver != null) {
            getContext().unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    /**
     * Registered per classic scan and unregistered by updateScanStatus when that scan stops.
     */
    private void registerDiscoveryReceiver() {
        if (discoveryReceiver == null) {
            discoveryReceiver = new BluetoothDiscoveryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            getContext().registerReceiver(discoveryReceiver, intentFilter);
        }
    }

    /**
     * The adapter state receiver lives from construction to destroy.
     */
    public final void registerBluetoothReceiver() {
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(bluetoothReceiver, intentFilter);
        }
    }

    public final void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            getContext().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    public class BluetoothDiscoveryReceiver extends BroadcastReceiver {
        private BluetoothDiscoveryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                // Pure LE devices are skipped; classic and dual-mode devices are listed once, a
                // repeat sighting only replacing the stored message without a new callback. A
                // missing RSSI extra is stored as -1.
                case BluetoothDevice.ACTION_FOUND: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
                    if (null != device && device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        BleScanMessage message = new BleScanMessage().setEnableConnect(true).setRssi(rssi);
                        if (!edrDevices.contains(device)) {
                            edrDevices.add(device);
                            notifyDiscoveryDevice(device, message);
                        } else {
                            deviceMessages.put(device.getAddress(), message);
                        }
                    }
                }
                break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    JL_Log.d(TAG, "ACTION_DISCOVERY_STARTED", "start.");
                    // The adapter's own broadcasts drive the classic status, so discovery ended by
                    // the system is reported as well as one ended by stopDeviceScan.
                    updateScanStatus(false, true);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    JL_Log.d(TAG, "ACTION_DISCOVERY_FINISHED", "stop.");
                    updateScanStatus(false, false);
                    break;
                default:
                    break;
            }
        }
    }

    public class BluetoothReceiver extends BroadcastReceiver {
        private BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // On Bluetooth turning off, both lists are emptied, listeners get
                // SUB_ERR_BLUETOOTH_NOT_ENABLE, and a stop is sent for the mode scanType names.
                if (state != -1 && state == BluetoothAdapter.STATE_OFF) { //蓝牙关闭
                    bleDevices.clear();
                    edrDevices.clear();
                    listenerHelper.onDiscoveryError(new BaseError(ErrorCode.SUB_ERR_BLUETOOTH_NOT_ENABLE));
                    updateScanStatus(getScanType() == 0, false);
                }
            }
        }
    }


    /**
     * Fetched lazily and cached; stays null while the adapter returns no LE scanner, and the
     * lookup is retried on the next call.
     */
    public final BluetoothLeScanner getBleScanner() {
        if (null != bluetoothAdapter && null == bleScanner) {
            bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        return bleScanner;
    }

    public final boolean checkScanEnv(String methodName) {
        return checkScanEnvInvalid(methodName, false);
    }

    /**
     * Returns true when scanning cannot proceed, checking in order scan permission, adapter
     * enabled, location permission (skipped when allowSkipLocation is true) and adapter present;
     * checkScanEnv is the strict form used when starting scans.
     */
    public final boolean checkScanEnvInvalid(String methodName, boolean allowSkipLocation) {
        if (isBtScanPermissionDenied()) {
            JL_Log.w(TAG, methodName, "Missing Bluetooth Scan Permission.");
            return true;
        }
        if (!BluetoothUtil.isBluetoothEnable()) {
            JL_Log.w(TAG, methodName, "Bluetooth is off.");
            return true;
        }
        if (!allowSkipLocation && !CommonUtil.isHasLocationPermission(getContext())) {
            JL_Log.w(TAG, methodName, "Missing location permission.");
            return true;
        }
        if (null == bluetoothAdapter) {
            JL_Log.w(TAG, methodName, "The device is not supported bluetooth.");
            return true;
        }
        return false;
    }

    public final void setBleScanning(boolean bleScanning) {
        this.bleScanning = bleScanning;
    }

    /**
     * The message is stored before listeners are called, so a later replay in updateScanStatus
     * finds it by address.
     */
    public final void notifyDiscoveryDevice(BluetoothDevice device, BleScanMessage message) {
        if (null == device) return;
        if (null != message) {
            deviceMessages.put(device.getAddress(), message);
        }
        JL_Log.d(TAG, "onDiscovery", "device : " + printDeviceInfo(device) + ", " + message);
        listenerHelper.onDiscoveryDevice(device, message);
    }

    /**
     * With scanType 0 only BLE updates pass, with 1 only classic ones; the start methods flip
     * scanType briefly to let the other mode's stop through.
     */
    public final void updateScanStatus(boolean isBLE, boolean isStart) {
        if (scanType == 0 && !isBLE)
            return;
        if (scanType == 1 && isBLE)
            return;
        JL_Log.d(TAG, "notifyDiscoveryStatus", "isBle : " + isBLE + ", isStart : " + isStart + ", scanType = " + scanType);
        // The previous state is read before the flag changes, to tell a fresh start from a
        // repeated one.
        boolean isOriStart = isBLE ? isBleScanning() : isDeviceScanning();
        // bleScanning is only set for BLE updates; isDeviceScanning reads the adapter and does
        // not use this flag.
        if (isBLE) {
            setBleScanning(isStart);
        }
        final boolean isCached;
        // A stop resets scanType to 0 and cancels that mode's timeout; a classic stop also
        // unregisters the discovery receiver.
        if (!isStart) {
            scanType = 0;
            if (isBLE) {
                removeTimeTask(MSG_BLE_SCAN_TIMEOUT);
            } else {
                unregisterDiscoveryReceiver();
                removeTimeTask(MSG_DEVICE_SCAN_TIMEOUT);
            }
            isCached = false;
        } else {
            // On a fresh start the mode's list and its entries in deviceMessages are cleared so
            // devices are reported anew; on a repeated start the caches are kept for the replay
            // below.
            if (!isOriStart) {
                if (isBLE) {
                    for (BluetoothDevice device : bleDevices) {
                        if (null != device) {
                            deviceMessages.remove(device.getAddress());
                        }
                    }
                    bleDevices.clear();
                } else {
                    for (BluetoothDevice device : edrDevices) {
                        if (null != device) {
                            deviceMessages.remove(device.getAddress());
                        }
                    }
                    edrDevices.clear();
                }
                isCached = false;
            } else {
                isCached = true;
            }
        }
        listenerHelper.onDiscoveryStatusChange(isBLE, isStart);
        JL_Log.d(TAG, "notifyDiscoveryStatus", "isNeedCbCache : " + isCached);
        // After the status change each cached device with a stored message is sent again, e.g. a
        // second startBLEScan during a scan re-delivers the devices already found.
        if (isCached) {
            List<BluetoothDevice> devices = isBLE ? bleDevices : edrDevices;
            for (BluetoothDevice device : devices) {
                if (null == device) continue;
                BleScanMessage message = deviceMessages.get(device.getAddress());
                if (null == message) continue;
                JL_Log.d(TAG, "onDiscoveryDevice", "device : " + printDeviceInfo(device) + ", " + message);
                listenerHelper.onDiscoveryDevice(device, message);
            }
        }
    }

    public final void handleScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord, boolean isConnect) {
        if (null == device) return;
        // Results arriving after Bluetooth is off or scan permission is lost are dropped; location
        // permission is not required here.
        if (checkScanEnvInvalid("filterDevice", true)) return;
        if (mBluetoothOption.isSkipNoNameDev() && TextUtils.isEmpty(device.getName())) {
            return;
        }
        BleScanMessage message;
        // Strategy 0 accepts every advertisement with its raw bytes; any other strategy lets
        // ParseDataUtil filter it, where null means the device is rejected.
        if (mBluetoothOption.getBleScanStrategy() == 0) {
            message = new BleScanMessage().setRawData(scanRecord).setRssi(rssi).setEnableConnect(isConnect);
        } else {
            message = ParseDataUtil.isFilterBleDevice(mBluetoothOption, scanRecord);
            if (null != message) {
                // A parsed message cannot mark the device connectable when the advertisement
                // itself was not.
                if (message.isEnableConnect() && !isConnect) {
                    message.setEnableConnect(false);
                }
                message.setRawData(scanRecord).setRssi(rssi);
            }
        }
        if (null != message) {
            // The product dialog callback fires on every sighting whose message asks for it, not
            // only the first.
            if (message.isShowDialog()) {
                listenerHelper.onShowProductDialog(device, message);
            }
            // New devices are added and announced once; later sightings only replace the stored
            // message.
            if (!bleDevices.contains(device)) {
                bleDevices.add(device);
                notifyDiscoveryDevice(device, message);
            } else {
                deviceMessages.put(device.getAddress(), message);
            }
        }
    }

}
