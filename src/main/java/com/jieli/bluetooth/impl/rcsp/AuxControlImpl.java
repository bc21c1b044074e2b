/*
 * Exposes two AUX operations, play/pause and status query, through sendRcspCommand inherited from
 * RTCImpl.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.rcsp.IAuxOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * 一些简单操作实现
 */
class AuxControlImpl extends RTCImpl implements IAuxOp {

    public AuxControlImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }

    @Override
    public void auxPlayOrPause(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Each call wraps the caller's callback in a BooleanRcspActionCallback labelled with the
        // method name, so results and errors reported through it can be told apart by operation.
        sendRcspCommand(device, CommandBuilder.buildAuxPlayOrPauseCmd(), new BooleanRcspActionCallback("auxPlayOrPause", callback));
    }

    @Override
    public void getAuxStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetAuxPlayStatueCmd(), new BooleanRcspActionCallback("getAuxStatusInfo", callback));
    }
}
