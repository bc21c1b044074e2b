/*
 * Relays classic Bluetooth events (A2DP, HFP, connection, UUIDs, service state) to every
 * registered OnBrEdrListener. The helper is itself an OnBrEdrListener, so a source can report to
 * it as a single listener.
 */
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

import com.jieli.bluetooth.interfaces.bluetooth.OnBrEdrListener;

/**
 * 传统蓝牙监听帮助类
 */
public class OnBrEdrListenerHelper extends BaseCbManager<OnBrEdrListener> implements OnBrEdrListener {
    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        // Each method captures its arguments in a lambda and uses the default dispatch, which
        // delivers on the main thread when called from another thread.
        callbackEvent(l -> l.onA2dpStatus(device, status));
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onBrEdrConnection(device, status));
    }

    @Override
    public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
        callbackEvent(l -> l.onDeviceUuids(device, uuids));
    }

    @Override
    public void onEdrService(boolean bluetoothOn, int bleConnection, BluetoothProfile profile) {
        callbackEvent(l -> l.onEdrService(bluetoothOn, bleConnection, profile));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onHfpStatus(device, status));
    }
}
