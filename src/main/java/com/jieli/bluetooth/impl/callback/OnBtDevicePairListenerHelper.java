/*
 * Relays adapter state, bonding, UUID and pairing-error events to every registered
 * OnBtDevicePairListener. The helper is itself a listener of that type, and every method forwards
 * its arguments unchanged through callbackEvent with default main-thread dispatch.
 */
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;

/**
 * 配对设备回调监听事件
 */
public class OnBtDevicePairListenerHelper extends BaseCbManager<OnBtDevicePairListener> implements OnBtDevicePairListener {
    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bLeEnabled) {
        callbackEvent(l -> l.onAdapterStatus(bEnabled, bLeEnabled));
    }

    @Override
    public void onBtDeviceBond(BluetoothDevice device, int status) {
        callbackEvent(l -> l.onBtDeviceBond(device, status));
    }

    @Override
    public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
        callbackEvent(l -> l.onDeviceUuids(device, uuids));
    }

    @Override
    public void onPairError(BluetoothDevice device, BaseError error) {
        callbackEvent(l -> l.onPairError(device, error));
    }
}
