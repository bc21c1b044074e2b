/*
 * Adds PC-slave playback commands on top of the S/PDIF, sound card and TWS operations it inherits
 * through SPDIFImpl. Each method builds one command with CommandBuilder and hands it to the
 * inherited sendRcspCommand, with the caller's callback wrapped in a tagged
 * BooleanRcspActionCallback. No state is kept between calls.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.pc_slave.PCSlavePlayStatusInfo;
import com.jieli.bluetooth.interfaces.rcsp.IPCSlaveOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * PC从机实现类
 */
public class PCSlaveImpl extends SPDIFImpl implements IPCSlaveOp {
    public PCSlaveImpl(RcspOpImpl mRcspOp) {
        super(mRcspOp);
    }

    @Override
    public void getPCSlavePlayStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getPCSlavePlayStatusInfo";
        sendRcspCommand(device, CommandBuilder.buildGetPCSlavePlayInfoCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void pcSlavePlayNext(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "pcSlavePlayNext";
        // Next and previous share buildSetPCSlavePlayPreOrNextCmd: 1 is passed here for next, 0 in
        // pcSlavePlayPrev for previous.
        sendRcspCommand(device, CommandBuilder.buildSetPCSlavePlayPreOrNextCmd(1),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void pcSlavePlayPrev(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "pcSlavePlayPrev";
        sendRcspCommand(device, CommandBuilder.buildSetPCSlavePlayPreOrNextCmd(0),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setPCSlavePlayStatusInfo(BluetoothDevice device, PCSlavePlayStatusInfo playStatusInfo, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setPCSlavePlayStatusInfo";
        // Only getPlayStatus() is read from the info object, so no other field it holds is sent; a
        // null playStatusInfo throws NullPointerException before any command is built.
        sendRcspCommand(device, CommandBuilder.buildSetPCSlavePlayInfoCmd(playStatusInfo.getPlayStatus()),
                new BooleanRcspActionCallback(opTag, callback));
    }

}
