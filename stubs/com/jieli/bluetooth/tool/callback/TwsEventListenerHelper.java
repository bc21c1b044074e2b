// Stand-in for the JieLi SDK's TwsEventListenerHelper (hands TWS events to every OnTwsEventListener), written from its callers.
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.ITwsEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTwsEventListener;

public class TwsEventListenerHelper extends CbBasicHelper<OnTwsEventListener> implements ITwsEventListener {

    @Override
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
        postCbEvent(callback -> callback.onDeviceBroadcast(device, broadcastMsg));
    }

    @Override
    public void onTwsStatusChange(BluetoothDevice device, boolean isTws) {
        postCbEvent(callback -> callback.onTwsStatusChange(device, isTws));
    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        postCbEvent(callback -> callback.onDeviceRequestOp(device, op));
    }

    @Override
    public void onDeviceSettingsInfo(BluetoothDevice device, int sceneType, ADVInfoResponse data) {
        postCbEvent(callback -> callback.onDeviceSettingsInfo(device, sceneType, data));
    }
}
