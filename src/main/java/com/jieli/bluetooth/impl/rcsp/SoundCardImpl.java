/*
 * Sends sound card queries and settings to a device, and SPDIFImpl and PCSlaveImpl inherit these
 * methods. Every method builds one command through CommandBuilder. It passes that command, with
 * the caller's callback wrapped in a tagged BooleanRcspActionCallback, to the sendRcspCommand it
 * inherits through TwsOpImpl. No state is shared between the methods.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.rcsp.ISoundCardOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * 声卡实现类
 */
class SoundCardImpl extends TwsOpImpl implements ISoundCardOp {

    public SoundCardImpl(RcspOpImpl mRcspOp) {
        super(mRcspOp);
    }

    @Override
    public void getSoundCardEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getSoundCardEqInfo";
        sendRcspCommand(device, CommandBuilder.buildGetSoundCardEqInfo(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void getSoundCardStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getSoundCardStatusInfo";
        sendRcspCommand(device, CommandBuilder.buildGetSoundCardStatusInfo(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setSoundCardEqInfo(BluetoothDevice device, byte[] value, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setSoundCardEqInfo";
        // The EQ bytes go to buildSetSoundCardEqValue as given; this method checks neither their
        // length nor whether the array is null.
        sendRcspCommand(device, CommandBuilder.buildSetSoundCardEqValue(value),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setSoundCardFunction(BluetoothDevice device, byte function, int value, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setSoundCardFunction";
        // function and value both pass through untouched; e.g. function 2 with value 10 yields a
        // command built from exactly 2 and 10 by buildSetSoundCardInfo.
        sendRcspCommand(device, CommandBuilder.buildSetSoundCardInfo(function, value),
                new BooleanRcspActionCallback(opTag, callback));
    }
}
