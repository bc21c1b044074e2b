/*
 * Although it declares no abstract method, it is abstract, so it can only be used through a
 * subclass, which overrides just the ITwsEventListener callbacks it needs.
 */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

/**
 * TWS事件监听器，各回调默认为空实现
 */
public abstract class OnTwsEventListener implements ITwsEventListener {

    /**
     * Each of the four overrides does nothing, so any event the subclass does not override is
     * silently dropped.
     */
    @Override
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {

    }

    @Override
    public void onTwsStatusChange(BluetoothDevice device, boolean onUI) {

    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {

    }

    @Override
    public void onDeviceSettingsInfo(BluetoothDevice device, int sceneType, ADVInfoResponse data) {

    }
}
