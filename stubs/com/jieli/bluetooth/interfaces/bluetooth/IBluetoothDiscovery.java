// Stand-in for the JieLi SDK's IBluetoothDiscovery (scanning for devices), written from BluetoothDiscovery and BluetoothOperationImpl.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;

import java.util.ArrayList;

public interface IBluetoothDiscovery extends IBluetoothBase {

    void addOnBtDiscoveryListener(OnBtDiscoveryListener listener);

    void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener);

    int startDeviceScan(long timeout);

    int stopDeviceScan();

    boolean isDeviceScanning();

    int startBLEScan(long timeout);

    int stopBLEScan();

    boolean isBleScanning();

    /** 0: BLE, 1: classic. */
    int getScanType();

    boolean isScanning();

    ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices();

    /**
     * Only BluetoothOperationImpl can reconnect; anything else reports it as unsupported.
     */
    default void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice historyDevice, long delay, OnReconnectHistoryRecordListener listener) {
        if (listener != null) listener.onFailed(historyDevice, new BaseError(4118, "Unsupported function."));
    }
}
