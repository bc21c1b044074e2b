/*
 * Fans each Bluetooth event it receives out to every IBluetoothCallback registered through the
 * inherited addCallback. Each override wraps the same call in a lambda and hands it to
 * postCbEvent. At run time postCbEvent takes a snapshot of the listener list and invokes that
 * method with those arguments on each listener. Most events use the default path: they run at once
 * when raised on the main thread and are otherwise queued on the given Handler. Only the BLE and
 * SPP data notifications skip that hop and run on the raising thread.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙事件的回调管理者
 */
public class BluetoothCallbackManager extends CbBasicHelper<IBluetoothCallback> implements IBluetoothCallback {

    /**
     * Events raised off the main thread are delivered on this handler's thread. If the Handler is
     * bound to another Looper, those deliveries move to that Looper, while events raised on the
     * main thread still run inline.
     */
    public BluetoothCallbackManager(Handler handler) {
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
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services) {
        postCbEvent(callback -> callback.onBleServiceDiscovery(device, status, services));
    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID uuid, byte[] value) {
        // Passing false runs this synchronously on the thread that raised the notification.
        // Listeners therefore get each notification before this method returns, must cope with
        // being called off the main thread, and receive the value array by reference, not copied.
        postCbEvent(callback -> callback.onBleDataNotification(device, serviceUuid, uuid, value), false);
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID uuid, byte[] value, int status) {
        // The value array is captured by reference. When this is raised from a worker thread and
        // the caller changes the array before the handler runs the event, listeners see the
        // changed bytes.
        postCbEvent(callback -> callback.onBleWriteStatus(device, serviceUuid, uuid, value, status));
    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        postCbEvent(callback -> callback.onBleDataBlockChanged(device, block, status));
    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID uuid, boolean isEnabled) {
        postCbEvent(callback -> callback.onBleNotificationStatus(device, serviceUuid, uuid, isEnabled));

    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        postCbEvent(callback -> callback.onConnectionUpdated(gatt, interval, latency, timeout, status));
    }

    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBtDeviceConnectStatus(device, status));
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBrEdrConnection(device, status));
    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBleConnection(device, status));
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onConnection(device, status));
    }

    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] data) {
        // Like the BLE notification, SPP data bypasses the handler and runs inline on the caller's
        // thread, even when that is not the main thread.
        postCbEvent(callback -> callback.onSppDataNotification(device, data), false);
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onSppStatus(device, status));
    }

    @Override
    public void onDiscoveryStatus(boolean isBle, boolean isDiscovery) {
        postCbEvent(callback -> callback.onDiscoveryStatus(isBle, isDiscovery));
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDiscovery(device));
    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onDiscovery(device, bleMessage));
    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] parcelUuids) {
        postCbEvent(callback -> callback.onDeviceUuidsDiscovery(device, parcelUuids));

    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        postCbEvent(callback -> callback.onSwitchConnectedDevice(device));
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceCommand(device, command));
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceResponse(device, command));
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
        // Unlike the two notification methods, device data takes the default posting path, so when
        // raised from a worker thread it is queued and delivered later on the handler's thread.
        postCbEvent(callback -> callback.onDeviceData(device, data));
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDeviceVadEnd(device));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, voiceData));
    }

    @Override
    @Deprecated
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        // The deprecated byte-array voice overload is still forwarded, so callers still using it
        // reach each listener's matching overload.
        postCbEvent(callback -> callback.onDeviceVoiceData(device, data));
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onShowDialog(device, bleMessage));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onHfpStatus(device, status));
    }

    @Override
    public void onError(BaseError error) {
        postCbEvent(callback -> callback.onError(error));
    }
}
