/*
 * Sends volume and treble/bass commands to a device over RCSP and reports each outcome through a
 * Boolean callback. Each operation builds its command with CommandBuilder and passes it to the
 * inherited sendRcspCommand. Only adjustVolume uses a custom parser, which checks the device's
 * target info to decide whether to follow the set with a volume read. getMaxVolume sends no
 * command and reads the value from the target info returned by getDeviceInfo.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.IVolumeOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * @ClassName: VolumeControlImpl
 * @Description: 设备音量控制实现
 */
class VolumeControlImpl extends BasicOpImpl implements IVolumeOp {

    public VolumeControlImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }

    @Override
    public void getCurrentVolume(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // The callback is typed Boolean, so it carries the outcome of the read, not the volume
        // level.
        sendRcspCommand(device, CommandBuilder.buildGetVolumeCmd(),
                new BooleanRcspActionCallback("getCurrentVolume", callback));
    }

    @Override
    public void adjustVolume(BluetoothDevice device, int value, OnRcspActionCallback<Boolean> callback) {
        // Whenever this parser is asked for a result it yields TRUE, so the caller learns only
        // that the set was answered.
        sendRcspCommand(device, CommandBuilder.buildSetVolumeCmd(value),
                new CustomRcspActionCallback("adjustVolume", callback, new CommonResponseParser<Boolean>() {
                    @Override
                    public Boolean obtainResult(BluetoothDevice device, CommandBase cmd) {
                        TargetInfoResponse infoResponse = VolumeControlImpl.this.getDeviceInfo(device);
                        // The follow-up read is sent only when target info exists and its SDK type
                        // is at most 1. For example, sdkType 1 sends a read, sdkType 2 does not,
                        // and null info sends nothing.
                        if (infoResponse != null && infoResponse.getSdkType() <= 1) {
                            // A null callback means nobody is told how the follow-up read ends.
                            VolumeControlImpl.this.getCurrentVolume(device, null);
                        }
                        return Boolean.TRUE;
                    }
                }));
    }

    @Override
    public int getMaxVolume(BluetoothDevice device) {
        TargetInfoResponse infoResponse = getDeviceInfo(device);
        // Returns 0 when no target info is available, so callers cannot tell an unknown device
        // from one whose maximum is 0.
        return null == infoResponse ? 0 : infoResponse.getMaxVol();
    }

    @Override
    public void getHighAndBassValue(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetHighAndBassCmd(),
                new BooleanRcspActionCallback("getHighAndBassValue", callback));
    }

    @Override
    public void setHighAndBassValue(BluetoothDevice device, int high, int bass, OnRcspActionCallback<Boolean> callback) {
        // high and bass are passed to the command builder as given, without any range check here.
        sendRcspCommand(device, CommandBuilder.buildSetHighAndBassCmd(high, bass),
                new BooleanRcspActionCallback("setHighAndBassValue", callback));
    }
}
