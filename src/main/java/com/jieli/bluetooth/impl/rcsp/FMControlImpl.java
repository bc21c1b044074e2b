/*
 * Adds FM radio control on top of AuxControlImpl. Each method builds one FM command with
 * CommandBuilder and sends it through the inherited sendRcspCommand, wrapping the caller's
 * callback in a BooleanRcspActionCallback named after the method. No method checks its arguments
 * or keeps state, so frequency floats reach the builders unchanged and callers learn only success
 * or failure.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.rcsp.IFmOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * FM控制实现类
 */
class FMControlImpl extends AuxControlImpl implements IFmOp {
    public FMControlImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }

    @Override
    public void fmBackwardSearchChannels(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // The four scanning methods share buildFmScanCmd and differ only in the byte: 0 for
        // fmSearchAllChannels, 1 forward, 2 backward and 3 for fmStopSearch.
        sendRcspCommand(device, CommandBuilder.buildFmScanCmd((byte) 2), new BooleanRcspActionCallback("fmBackwardSearchChannels", callback));
    }

    @Override
    public void fmForwardSearchChannels(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmScanCmd((byte) 1), new BooleanRcspActionCallback("fmForwardSearchChannels", callback));
    }

    @Override
    public void fmPlayNextChannel(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Channel steps and frequency steps use separate builders; fmPlayNextFrequency and
        // fmPlayPrevFrequency are the frequency counterparts.
        sendRcspCommand(device, CommandBuilder.buildFmNextChannelCmd(), new BooleanRcspActionCallback("fmPlayNextChannel", callback));
    }

    @Override
    public void fmPlayNextFrequency(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmNextFreqCmd(), new BooleanRcspActionCallback("fmPlayNextFrequency", callback));
    }

    @Override
    public void fmPlayOrPause(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmPlayOrPauseCmd(), new BooleanRcspActionCallback("fmPlayOrPause", callback));
    }

    @Override
    public void fmPlayPrevChannel(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmPrevChannelCmd(), new BooleanRcspActionCallback("fmPlayPrevChannel", callback));
    }

    @Override
    public void fmPlayPrevFrequency(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmPrevFreqCmd(), new BooleanRcspActionCallback("fmPlayPrevFrequency", callback));
    }

    @Override
    public void fmPlaySelectedFrequency(BluetoothDevice device, float frequency, OnRcspActionCallback<Boolean> callback) {
        // Tunes to a given frequency through the select-frequency builder, which is separate from
        // the transmit-info builder used by setFmFrequency.
        sendRcspCommand(device, CommandBuilder.buildFmSelectFreqCmd(frequency), new BooleanRcspActionCallback("fmPlaySelectedFrequency", callback));
    }

    @Override
    public void fmSearchAllChannels(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildFmScanCmd((byte) 0), new BooleanRcspActionCallback("fmSearchAllChannels", callback));
    }

    @Override
    public void fmStopSearch(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Stopping is also sent as a scan command, with byte 3.
        sendRcspCommand(device, CommandBuilder.buildFmScanCmd((byte) 3), new BooleanRcspActionCallback("fmStopSearch", callback));
    }

    @Override
    public void getFmChannels(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetFmChannelCmd(), new BooleanRcspActionCallback("getFmChannels", callback));
    }

    @Override
    public void getFmFrequency(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Reads through the frequency transmit-info builder, the read side of setFmFrequency, not
        // through the status command used by getFmInfo.
        sendRcspCommand(device, CommandBuilder.buildGetFrequencyTxInfoCmd(), new BooleanRcspActionCallback("getFmFrequency", callback));
    }

    @Override
    public void getFmInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetFmStatueCmd(), new BooleanRcspActionCallback("getFmInfo", callback));
    }

    @Override
    public void setFmFrequency(BluetoothDevice device, float frequency, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildSetFrequencyTxInfoCmd(frequency), new BooleanRcspActionCallback("setFmFrequency", callback));
    }
}
