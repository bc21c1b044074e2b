/*
 * Empty adapter that lets one object receive both Bluetooth link events and RCSP device events. It
 * extends OnRcspEventListener and implements IBluetoothEventListener, and every method here has an
 * empty body, so a subclass overrides only the events it handles and all others are ignored.
 * Because the class is abstract, it must be subclassed, even anonymously, before an instance
 * exists.
 */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;

/**
 * 适配类，用于实现{@link IBluetoothEventListener} 中定义的回调方法和 {@link OnRcspEventListener}中定义的回调方法
 */
public abstract class BTRcspEventCallback extends OnRcspEventListener implements IBluetoothEventListener {
    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase response) {
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    /**
     * Raw-bytes overload; the VoiceData overload below is a separate no-op, so a subclass that
     * wants voice input must override each form it may receive.
     */
    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData data) {
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
    }

    public void onMandatoryUpgrade(BluetoothDevice device) {
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
    }

    public void onTwsStatusChange(BluetoothDevice device, boolean isTws) {
    }

    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg data) {
    }

    public void onDeviceSettingsInfo(BluetoothDevice device, int settingType, ADVInfoResponse info) {
    }

    @Override
    public void onError(BaseError error) {
    }

    public void onSearchDevice(BluetoothDevice device, SearchDevParam param) {
    }

    @Override
    public void onDiscoveryStatus(boolean isBT, boolean isBle) {
    }

    /**
     * Two onDiscovery overloads exist, and the second also receives a BleScanMessage; each must be
     * overridden separately.
     */
    @Override
    public void onDiscovery(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleMessage) {
    }

    /**
     * Reports classic and BLE adapter state as two separate flags.
     */
    @Override
    public void onAdapterStatus(boolean bEnabled, boolean isBleEnable) {

    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage bleMessage){

    }
}
