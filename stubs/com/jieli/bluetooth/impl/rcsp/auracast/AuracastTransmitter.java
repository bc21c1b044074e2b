// Stand-in for the JieLi SDK's AuracastTransmitter (the device as an Auracast broadcast source), written from its callers.
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.bean.command.auracast.response.SetResult;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.IAuracastDevice;
import com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter.IAuracastTransmitter;
import com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter.OnAuracastTransmitterCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reboot, shutdown and reset are sent; the login and the broadcast settings need the source's
 * own replies, so this stand-in reports them as unsupported (4118).
 */
class AuracastTransmitter implements IAuracastTransmitter {
    private static final String TAG = "AuracastTransmitter";
    private final IAuracastDevice auracastDevice;
    private final List<OnAuracastTransmitterCallback> callbacks = new CopyOnWriteArrayList<>();

    public AuracastTransmitter(IAuracastDevice auracastDevice) {
        this.auracastDevice = auracastDevice;
    }

    @Override
    public BluetoothDevice getDevice() {
        return auracastDevice.getDevice();
    }

    @Override
    public boolean isSupportAuracastTransmitter() {
        DeviceConfiguration configuration = auracastDevice.getRcspOp().getStatusManager().getDeviceConfigure(getDevice());
        if (configuration instanceof TwsHeadsetConfiguration) {
            return ((TwsHeadsetConfiguration) configuration).isSupportAuracastTransmitter();
        } else if (configuration instanceof SoundBoxConfiguration) {
            return ((SoundBoxConfiguration) configuration).isSupportAuracastTransmitter();
        } else if (configuration instanceof DongleConfiguration) {
            return ((DongleConfiguration) configuration).isSupportAuracastTransmitter();
        }
        return false;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void addOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public void removeOnAuracastTransmitterCallback(OnAuracastTransmitterCallback callback) {
        callbacks.remove(callback);
    }

    private <T> void unsupported(OnRcspActionCallback<T> callback) {
        if (callback != null) callback.onError(getDevice(), new BaseError(4118, "Unsupported function."));
    }

    @Override
    public void login(String pwd, OnRcspActionCallback<Integer> callback) {
        unsupported(callback);
    }

    @Override
    public void modifyLoginPassword(String oldPwd, String newPwd, OnRcspActionCallback<Integer> callback) {
        unsupported(callback);
    }

    @Override
    public void readConfiguration(int[] types, OnRcspActionCallback<TransmitterSettings> callback) {
        unsupported(callback);
    }

    @Override
    public void setConfiguration(TransmitterSettings settings, OnRcspActionCallback<List<SetResult>> callback) {
        unsupported(callback);
    }

    @Override
    public TransmitterSettings getTransmitterSettings() {
        return null;
    }

    @Override
    public void reboot(OnRcspActionCallback<Boolean> callback) {
        auracastDevice.getRcspOp().sendRcspCommand(getDevice(), AuracastAssistantCmd.buildRebootCmd(), new BooleanRcspActionCallback(TAG, "reboot", callback));
    }

    @Override
    public void shutdown(OnRcspActionCallback<Boolean> callback) {
        auracastDevice.getRcspOp().sendRcspCommand(getDevice(), AuracastAssistantCmd.buildShutdownCmd(), new BooleanRcspActionCallback(TAG, "shutdown", callback));
    }

    @Override
    public void reset(OnRcspActionCallback<Boolean> callback) {
        auracastDevice.getRcspOp().sendRcspCommand(getDevice(), AuracastAssistantCmd.buildResetCmd(), new BooleanRcspActionCallback(TAG, "reset", callback));
    }

    @Override
    public void destroy() {
        callbacks.clear();
    }
}
