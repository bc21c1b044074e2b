/*
 * Tracks one device's Auracast assistant state over RCSP. It keeps the latest DeviceStateData in
 * the RCSP device info and passes each change on to registered listeners. Both unsolicited op 3
 * notifications and replies to readDeviceStatus go through updateDeviceState, so listeners see the
 * same event either way. The RCSP callback is registered in the constructor and removed in
 * destroy. Auracast support is decided from the kind of configuration the device reports.
 */
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.bean.command.auracast.param.NotifyDeviceStateParam;
import com.jieli.bluetooth.bean.command.auracast.response.ReadDeviceStateResponse;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.IAuracastDevice;
import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.OnAuracastDeviceListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;

/**
 * @ClassName: AuracastDevice
 * @Description: 广播设备操，主要是针对Auracast Assistant命令的实现。
 */
class AuracastDevice extends BaseFunction implements IAuracastDevice {
    /**
     * Receives every RCSP command on the link and ignores any that is not an AuracastAssistantCmd
     * or has no param. State is stored against the device the command came from.
     */
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {
        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase cmd) {
            if (!(cmd instanceof AuracastAssistantCmd)) return;
            AuracastAssistantCmd.Param param = ((AuracastAssistantCmd) cmd).getParam();
            if (null == param) return;
            int op = param.getOp();

            // op 3: device state notification
            if (op == 3) {
                // Only op 3 is handled; under op 3, a param of any other class is dropped.
                if (!(param instanceof NotifyDeviceStateParam)) return;
                DeviceStateData data = ((NotifyDeviceStateParam) param).getDeviceStateData();
                updateDeviceState(device, data);
            }
        }

        @Override
        public void onRcspInit(BluetoothDevice device, int code) {
            // Only defers to the default handling; init needs no Auracast-specific work.
            super.onRcspInit(device, code);

        }
    };

    public final BluetoothDevice device;
    public final AuracastDeviceListenerHelper listenerHelper;

    public AuracastDevice(RcspOpImpl rcspOp) {
        this(rcspOp, null);
    }

    public AuracastDevice(RcspOpImpl rcspOp, BluetoothDevice device) {
        super(rcspOp);
        // A null device is replaced once by the currently connected device. Because the field is
        // final, later connection changes do not update it.
        this.device = (null == device) ? rcspOp.getConnectedDevice() : device;
        listenerHelper = new AuracastDeviceListenerHelper();
        // Registration starts at construction, so each instance must be destroyed to unregister.
        rcspOp.registerOnRcspCallback(rcspCallback);
    }

    @Override
    public void addOnAuracastDeviceListener(OnAuracastDeviceListener callback) {
        listenerHelper.addCallback(callback);
    }

    @Override
    public void destroy() {
        // The base class is destroyed first, then listeners are released, and the RCSP callback is
        // unregistered last.
        super.destroy();
        listenerHelper.release();
        rcspOp.unregisterOnRcspCallback(rcspCallback);
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public DeviceStateData getDeviceState() {
        DeviceInfo deviceInfo = rcspOp.getDeviceInfo(getDevice());
        return null == deviceInfo ? null : deviceInfo.getDeviceStateData();
    }

    @Override
    public RcspOpImpl getRcspOp() {
        return rcspOp;
    }

    @Override
    public boolean isSupportAuracast() {
        // Only tws headset, sound box and dongle configurations carry the flag. Any other kind, or
        // null, gives false.
        DeviceConfiguration configuration = rcspOp.getStatusManager().getDeviceConfigure(getDevice());
        boolean result = false;
        if (configuration instanceof TwsHeadsetConfiguration) {
            result = ((TwsHeadsetConfiguration) configuration).isSupportAuracast();
        } else if (configuration instanceof SoundBoxConfiguration) {
            result = ((SoundBoxConfiguration) configuration).isSupportAuracast();
        } else if (configuration instanceof DongleConfiguration) {
            result = ((DongleConfiguration) configuration).isSupportAuracast();
        }
        return result;
    }

    @Override
    public void readDeviceStatus(int[] deviceTypes, OnRcspActionCallback<DeviceStateData> callback) {
        rcspOp.sendRcspCommand(getDevice(), AuracastAssistantCmd.buildReadDeviceStateCmd(deviceTypes),
                new CustomRcspActionCallback(tag, "readDeviceStatus", callback, new IResponseParser<DeviceStateData>() {
                    @Override
                    public DeviceStateData obtainResult(BluetoothDevice device, CommandBase cmd) {
                        // A missing reply, a non-zero status, another command class or another
                        // response class all yield null rather than an error. For example, status
                        // 1 returns null before any cast.
                        if (null == cmd || cmd.getStatus() != 0) return null;
                        if (!(cmd instanceof AuracastAssistantCmd)) return null;
                        AuracastAssistantCmd.Response response = ((AuracastAssistantCmd)cmd).getResponse();
                        if (!(response instanceof ReadDeviceStateResponse)) return null;
                        DeviceStateData result = ((ReadDeviceStateResponse) response).getDeviceStateData();
                        // State is stored and listeners are notified before the result is returned
                        // to the caller's callback.
                        updateDeviceState(device, result);
                        return result;
                    }

                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase cmd) {
                        return 0;
                    }
                }));
    }

    @Override
    public void removeOnAuracastDeviceListener(OnAuracastDeviceListener callback) {
        listenerHelper.removeCallback(callback);
    }

    /**
     * Returns without effect on a null device or null data. If the device has no info, listeners
     * are still notified, using the data's own type array.
     */
    public final void updateDeviceState(BluetoothDevice device, DeviceStateData deviceStateData) {
        if (null == device || null == deviceStateData) return;
        DeviceInfo deviceInfo = rcspOp.getDeviceInfo(device);
        if (null != deviceInfo) {
            deviceInfo.setDeviceStateData(deviceStateData);
        }
        listenerHelper.onAuracstDeviceStateChange(device, deviceStateData.getTypeArray(), deviceStateData);
    }

    /**
     * The private constructor means only AuracastDevice creates it. Each event is wrapped in a
     * lambda and handed to postCbEvent, the dispatch path of CbBasicHelper.
     */
    public static final class AuracastDeviceListenerHelper extends CbBasicHelper<OnAuracastDeviceListener>
            implements OnAuracastDeviceListener {

        private AuracastDeviceListenerHelper() {
        }

        @Override
        public void onAuracstDeviceStateChange(BluetoothDevice device, int[] deviceType, DeviceStateData deviceStateData) {
            postCbEvent(cb -> cb.onAuracstDeviceStateChange(device, deviceType, deviceStateData));
        }
    }
}
