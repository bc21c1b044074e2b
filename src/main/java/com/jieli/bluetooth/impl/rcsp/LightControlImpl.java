/*
 * Adds light control on top of FMControlImpl: it reads the settings with one command and writes a
 * LightControlInfo serialized by toByteArray(), and a null info is reported as a parameter error
 * before anything is sent.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.device.light.LightControlInfo;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.rcsp.ILightOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * 灯光控制实现类
 */
class LightControlImpl extends FMControlImpl implements ILightOp {
    public LightControlImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }

    @Override
    public void getLightControlInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // The callback is typed Boolean, so it reports only whether the read command succeeded,
        // not the light settings.
        sendRcspCommand(device, CommandBuilder.buildGetLightControlInfoCmd(), new BooleanRcspActionCallback("getLightControlInfo", callback));
    }

    @Override
    public void setLightControlInfo(BluetoothDevice device, LightControlInfo info, OnRcspActionCallback<Boolean> callback) {
        if (info == null) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            }
            return;
        }
        // The info object is converted to raw bytes here, so the builder never receives the
        // LightControlInfo itself.
        sendRcspCommand(device, CommandBuilder.buildSetLightControlInfoCmd(info.toByteArray()), new BooleanRcspActionCallback("setLightControlInfo", callback));
    }
}
