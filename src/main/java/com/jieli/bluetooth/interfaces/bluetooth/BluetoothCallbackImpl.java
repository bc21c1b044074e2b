/*
 * Gives every IBluetoothCallback method an empty body, so a listener can extend this class and
 * override only the events it cares about. The class is abstract but declares no abstract methods,
 * so any subclass, even an empty anonymous one, compiles. Every callback the subclass leaves alone
 * is silently ignored.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙消息回调实现类，用于重写部分方法
 */
public abstract class BluetoothCallbackImpl implements IBluetoothCallback {

    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHandleByApp) {
    }

    @Override
    public void onDiscoveryStatus(boolean isScanning, boolean devicesUpdate) {
    }

    /**
     * A deprecated overload that only carries the device. Overriding the BleScanMessage overload
     * below does not receive calls made to this one, and the reverse is also true.
     */
    @Override
    @Deprecated
    public void onDiscovery(BluetoothDevice device) {
    }

    /**
     * Discovery overload that carries the parsed scan data with the device. It is a no-op until a
     * subclass overrides it.
     */
    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage message) {

    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase command) {
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    /**
     * Deprecated raw-bytes form of the voice data callback. It stays a separate method from the
     * VoiceData overload below.
     */
    @Override
    @Deprecated
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {

    }

    /**
     * Receives the VAD end event that follows the voice data callbacks. It does nothing here.
     */
    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
    }

    @Override
    public void onError(BaseError error) {
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
    }


    /**
     * Reports whether notifications were turned on or off for one characteristic, identified by
     * its service and characteristic UUIDs.
     */
    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isEnabled) {
    }

    /**
     * Reports a change in BLE data block size, given in bytes.
     */
    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {
    }

    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> serviceList) {
    }

    /**
     * Per the interface docs, interval counts 1.25 ms units and timeout counts 10 ms units. For
     * example, interval 24 is 30 ms and timeout 500 is 5 s.
     */
    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] deviceUuids) {
    }



}
