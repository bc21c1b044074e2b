// Stand-in for the JieLi SDK's OnBtBleListener (BLE link events on top of the GATT callbacks), written from its callers.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import java.util.UUID;

/**
 * The GATT callbacks are passed on as they are; every event has an empty default.
 */
public abstract class OnBtBleListener extends BluetoothGattCallback {

    public void onBleConnection(BluetoothDevice device, int status) {
    }

    public void onBleBond(BluetoothDevice device, int status) {
    }

    public void onSwitchBleDevice(BluetoothDevice device) {
    }

    public void onBleMtuChanged(BluetoothDevice device, int mtu, int status) {
    }

    public void onBleDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
    }

    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {
    }

    /** BluetoothGattCallback's hidden onConnectionUpdated. */
    public void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
    }
}
