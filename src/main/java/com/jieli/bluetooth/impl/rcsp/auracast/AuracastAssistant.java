/*
 * Presents one object for Auracast work by forwarding every call to one of three parts. The device
 * part holds the target device and its state. The receiver part scans for broadcasts, adds or
 * removes sources and keeps listening records. The transmitter part handles login, configuration
 * and power commands. The receiver and transmitter are both built on the same device part, so all
 * three share one device and one RCSP link, and destroy tears them down before the base class.
 */
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;
import com.jieli.bluetooth.bean.auracast.ScanOption;
import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.command.auracast.response.SetResult;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.auracast.IAuracastAssistant;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.IAuracastDevice;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.OnAuracastDeviceListener;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.AuracastReceiverCallback;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.IAuracastReceiver;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.OnAuracastRecordListener;
import com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter.IAuracastTransmitter;
import com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter.OnAuracastTransmitterCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.List;

/**
 * @ClassName: AuracastAssistant
 * @Description: 广播助手类，可以发起源搜索，添加源，移除源。
 */
public class AuracastAssistant extends BaseFunction implements IAuracastAssistant {
    /**
     * Built first in the constructor because the receiver and transmitter both take it as their
     * argument.
     */
    public final IAuracastDevice auracastDevice;
    public final IAuracastReceiver auracastReceiver;
    public final IAuracastTransmitter auracastTransmitter;

    /**
     * With no device given, the device part falls back to the device the RCSP link reports as
     * connected at construction time.
     */
    public AuracastAssistant(Context context, RcspOpImpl rcspOp) {
        this(context, rcspOp, null);
    }

    public AuracastAssistant(Context context, RcspOpImpl rcspOp, BluetoothDevice device) {
        super(rcspOp);
        // Must come before the next two lines, which need this instance. Building it also
        // registers an RCSP callback, so an assistant that is never destroyed leaves that callback
        // registered.
        auracastDevice = new AuracastDevice(rcspOp, device);
        // The Context goes only to the receiver part; the device and transmitter parts do not use
        // it.
        auracastReceiver = new AuracastReceiver(context, auracastDevice);
        auracastTransmitter = new AuracastTransmitter(auracastDevice);
    }

    @Override
    public void addAuracastReceiverCallback(AuracastReceiverCallback callback) {
        auracastReceiver.addAuracastReceiverCallback(callback);
    }

    @Override
    public void addAuracstRecord(AuracastRecord record) {
        auracastReceiver.addAuracstRecord(record);
    }

    @Override
    public void addOnAuracastDeviceListener(OnAuracastDeviceListener callback) {
        auracastDevice.addOnAuracastDeviceListener(callback);
    }

    @Override
    public void addOnAuracastRecordListener(OnAuracastRecordListener listener) {
        auracastReceiver.addOnAuracastRecordListener(listener);
    }

    @Override
    public void addSource(AuracastBroadcast broadcast, OnRcspActionCallback<Boolean> callback) {
        auracastReceiver.addSource(broadcast, callback);
    }

    @Override
    public void checkScanStatus(OnRcspActionCallback<Boolean> callback) {
        auracastReceiver.checkScanStatus(callback);
    }

    @Override
    public void clearRecords() {
        auracastReceiver.clearRecords();
    }

    @Override
    public void destroy() {
        // Receiver and transmitter are torn down before the device part they were built on, and
        // the base class is torn down last.
        auracastReceiver.destroy();
        auracastTransmitter.destroy();
        auracastDevice.destroy();
        super.destroy();
    }

    @Override
    public AuracastRecord findAuracastRecord(String address, AuracastBroadcast broadcast) {
        return auracastReceiver.findAuracastRecord(address, broadcast);
    }

    @Override
    public List<AuracastRecord> getAuracastRecords(String address) {
        return auracastReceiver.getAuracastRecords(address);
    }

    @Override
    public BluetoothDevice getDevice() {
        // Returns the device fixed when the device part was built, which may be an earlier
        // connected device rather than the one connected now.
        return auracastDevice.getDevice();
    }

    @Override
    public DeviceStateData getDeviceState() {
        // Comes from the device info kept by the RCSP link and is null when that info is missing.
        return auracastDevice.getDeviceState();
    }

    @Override
    public List<AuracastBroadcast> getDiscoveredBroadcast() {
        return auracastReceiver.getDiscoveredBroadcast();
    }

    @Override
    public AuracastBroadcast getListeningBroadcast() {
        return auracastReceiver.getListeningBroadcast();
    }

    @Override
    public AuracastBroadcast getOperationBroadcast() {
        return auracastReceiver.getOperationBroadcast();
    }

    @Override
    public RcspOpImpl getRcspOp() {
        // Returns the RCSP link kept by the base class, the same object passed to the device part.
        return rcspOp;
    }

    @Override
    public boolean isScanning() {
        return auracastReceiver.isScanning();
    }

    @Override
    public boolean isSupportAuracast() {
        // The three support checks differ: this one reads the device configuration, while the
        // receiver and transmitter checks are answered by those parts.
        return auracastDevice.isSupportAuracast();
    }

    @Override
    public boolean isSupportAuracastReceiver() {
        return auracastReceiver.isSupportAuracastReceiver();
    }

    @Override
    public void readDeviceStatus(int[] types, OnRcspActionCallback<DeviceStateData> callback) {
        // Besides reaching the callback, a successful read is stored in the device info and sent
        // to device listeners.
        auracastDevice.readDeviceStatus(types, callback);
    }

    @Override
    public boolean removeAuracastRecords(String address) {
        return auracastReceiver.removeAuracastRecords(address);
    }

    @Override
    public void removeAuracastRecord(AuracastRecord record) {
        auracastReceiver.removeAuracastRecord(record);
    }

    @Override
    public void removeOnAuracastDeviceListener(OnAuracastDeviceListener callback) {
        auracastDevice.removeOnAuracastDeviceListener(callback);
    }

    @Override
    public void removeAuracastReceiverCallback(AuracastReceiverCallback callback) {
        auracastReceiver.removeAuracastReceiverCallback(callback);
    }

    @Override
    public void removeOnAuracastRecordListener(OnAuracastRecordListener listener) {
        auracastReceiver.removeOnAuracastRecordListener(listener);
    }

    @Override
    public void removeSource(OnRcspActionCallback<Boolean> callback) {
        // Takes no broadcast argument; which source is removed is decided by the receiver part.
        auracastReceiver.removeSource(callback);
    }

    @Override
    public void requestListeningSource(OnRcspActionCallback<AuracastBroadcast> callback) {
        auracastReceiver.requestListeningSource(callback);
    }

    @Override
    public void startScan(ScanOption scanOption, OnRcspActionCallback<Integer> callback) {
        // The callback is typed Integer, unlike the Boolean callbacks of the other scan calls.
        auracastReceiver.startScan(scanOption, callback);
    }

    @Override
    public void stopScan(OnRcspActionCallback<Boolean> callback) {
        auracastReceiver.stopScan(callback);
    }

    @Override
    public boolean isSupportAuracastTransmitter() {
        return auracastTransmitter.isSupportAuracastTransmitter();
    }

    @Override
    public boolean isLogin() {
        return auracastTransmitter.isLogin();
    }

    @Override
    public void login(String password, OnRcspActionCallback<Integer> callback) {
        // The login state reported by isLogin is kept by the transmitter part, not here.
        auracastTransmitter.login(password, callback);
    }

    @Override
    public void modifyLoginPassword(String oldPassword, String newPassword, OnRcspActionCallback<Integer> callback) {
        auracastTransmitter.modifyLoginPassword(oldPassword, newPassword, callback);
    }

    @Override
    public void setConfiguration(TransmitterSettings data, OnRcspActionCallback<List<SetResult>> callback) {
        // The callback gets a list of SetResult values.
        auracastTransmitter.setConfiguration(data, callback);
    }

    @Override
    public void readConfiguration(int[] indexArray, OnRcspActionCallback<TransmitterSettings> callback) {
        // indexArray selects which settings the transmitter part asks for.
        auracastTransmitter.readConfiguration(indexArray, callback);
    }

    @Override
    public void addOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback) {
        auracastTransmitter.addOnAuracastTransmitterCallback(callback);
    }

    @Override
    public void removeOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback) {
        auracastTransmitter.removeOnAuracastTransmitterCallback(callback);
    }

    @Override
    public void reboot(OnRcspActionCallback<Boolean> callback) {
        auracastTransmitter.reboot(callback);
    }

    @Override
    public void reset(OnRcspActionCallback<Boolean> callback) {
        auracastTransmitter.reset(callback);

    }

    @Override
    public void shutdown(OnRcspActionCallback<Boolean> callback) {
        auracastTransmitter.shutdown(callback);
    }

    @Override
    public TransmitterSettings getTransmitterSettings() {
        return auracastTransmitter.getTransmitterSettings();
    }
}
