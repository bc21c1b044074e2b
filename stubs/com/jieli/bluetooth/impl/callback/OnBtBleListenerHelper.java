// Stand-in for the JieLi SDK's OnBtBleListenerHelper (hands BLE events to every OnBtBleListener), written from its callers.
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;

import java.util.UUID;

/**
 * GATT callbacks and data run on the calling thread; link events go to the main thread.
 */
public class OnBtBleListenerHelper extends BaseCbManager<OnBtBleListener> {

    public void onBleConnection(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onBleConnection(device, status));
    }

    public void onBleBond(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onBleBond(device, status));
    }

    public void onSwitchBleDevice(BluetoothDevice device) {
        callbackEvent(l -> l.onSwitchBleDevice(device));
    }

    public void onBleMtuChanged(BluetoothDevice device, int mtu, int status) {
        callbackEvent(l -> l.onBleMtuChanged(device, mtu, status));
    }

    public void onBleDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        callbackEvent(l -> l.onBleDataNotify(device, serviceUuid, characteristicUuid, data), false);
    }

    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
        callbackEvent(l -> l.onBleNotificationStatus(device, serviceUuid, characteristicUuid, enabled));
    }

    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {
        callbackEvent(l -> l.onBleWriteStatus(device, serviceUuid, characteristicUuid, data, status), false);
    }

    public void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        callbackEvent(l -> l.onConnectionUpdatedCallback(gatt, interval, latency, timeout, status), false);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        callbackEvent(l -> l.onCharacteristicChanged(gatt, characteristic), false);
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        callbackEvent(l -> l.onCharacteristicRead(gatt, characteristic, status), false);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        callbackEvent(l -> l.onCharacteristicWrite(gatt, characteristic, status), false);
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        callbackEvent(l -> l.onConnectionStateChange(gatt, status, newState), false);
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        callbackEvent(l -> l.onDescriptorWrite(gatt, descriptor, status), false);
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        callbackEvent(l -> l.onMtuChanged(gatt, mtu, status), false);
    }

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        callbackEvent(l -> l.onReliableWriteCompleted(gatt, status), false);
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        callbackEvent(l -> l.onServicesDiscovered(gatt, status), false);
    }
}
