/*
 * Relays SPP connection, data and device-switch events to every registered OnBtSppListener.
 */
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.bluetooth.OnBtSppListener;

import java.util.UUID;

/**
 * 传统蓝牙spp回调监听事件
 */
public class OnBtSppListenerHelper extends BaseCbManager<OnBtSppListener> implements OnBtSppListener {
    @Override
    public void onSppConnection(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onSppConnection(device, status));
    }

    @Override
    public void onSppDataNotify(BluetoothDevice device, UUID uuid, byte[] data) {
        // Data notifications skip the main-thread hop and run on the caller's thread. Every
        // listener receives the same byte array instance.
        callbackEvent(l -> l.onSppDataNotify(device, uuid, data), false);
    }

    @Override
    public void onSwitchSppDevice(BluetoothDevice device) {
        callbackEvent(l -> l.onSwitchSppDevice(device));
    }

}
