/*
 * Relays events for the IBluetoothEventListener interface to every listener held in the inherited
 * CbBasicHelper list. Each override passes a one-line lambda to the one-argument postCbEvent, so
 * every event here, raw data and voice included, runs immediately when raised on the main thread
 * and is queued on the supplied Handler otherwise. No method filters, transforms or drops an
 * event. Listeners receive each event in the order they were added.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;

/**
 * 蓝牙管理者的回调辅助类
 */
public class BtManagerCallbackHelper extends CbBasicHelper<IBluetoothEventListener> implements IBluetoothEventListener {

    /**
     * Events raised off the main thread are posted to this handler. The base release later clears
     * its whole queue, which drops events that have not been delivered yet.
     */
    public BtManagerCallbackHelper(Handler handler) {
        super(handler);
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onA2dpStatus(device, status));
    }

    @Override
    public void onAdapterStatus(boolean enabled, boolean available) {
        postCbEvent(callback -> callback.onAdapterStatus(enabled, available));
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBondStatus(device, status));
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onConnection(device, status));
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceCommand(device, command));
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
        // Raw device data is posted rather than run inline, so when raised from a worker thread,
        // listeners receive it after this returns, with the array passed by reference.
        postCbEvent(callback -> callback.onDeviceData(device, data));
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceResponse(device, command));
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDeviceVadEnd(device));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        // The two voice overloads are forwarded independently. Raising one never triggers the
        // other on listeners.
        postCbEvent(callback -> callback.onDeviceVoiceData(device, data));
    }

    @Override
    public void onDiscoveryStatus(boolean isBle, boolean isDiscovery) {
        postCbEvent(callback -> callback.onDiscoveryStatus(isBle, isDiscovery));
    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onDiscovery(device, bleMessage));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onHfpStatus(device, status));
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        postCbEvent(callback -> callback.onSwitchConnectedDevice(device));
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDiscovery(device));
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onShowDialog(device, bleMessage));
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onSppStatus(device, status));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, voiceData));
    }

    @Override
    public void onError(BaseError error) {
        postCbEvent(callback -> callback.onError(error));
    }
}
