/*
 * Adds S/PDIF receive commands above SoundCardImpl, and PCSlaveImpl extends this class in turn.
 * Each method reads what it needs from its arguments and builds one command with CommandBuilder.
 * It then passes that command to the inherited sendRcspCommand, with the caller's callback wrapped
 * in a tagged BooleanRcspActionCallback.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.spdif.SPDIFAudioSourceInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFPlayStatusInfo;
import com.jieli.bluetooth.interfaces.rcsp.ISPDIFOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * S/PDIF接收实现类
 */
public class SPDIFImpl extends SoundCardImpl implements ISPDIFOp {

    public SPDIFImpl(RcspOpImpl mRcspOp) {
        super(mRcspOp);
    }

    @Override
    public void getSPDIFInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getSPDIFPlayStatusInfo";
        sendRcspCommand(device, CommandBuilder.buildGetSPDIFInfoCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setSPDIFPlayStatusInfo(BluetoothDevice device, SPDIFPlayStatusInfo playStatusInfo, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setSPDIFPlayStatusInfo";
        // Only the play status is taken from the info object; a null playStatusInfo throws
        // NullPointerException before sendRcspCommand is reached.
        sendRcspCommand(device, CommandBuilder.buildSetSPDIFPlayInfoCmd(playStatusInfo.getPlayStatus()),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setSPDIFSPDIFAudioSourceInfo(BluetoothDevice device, SPDIFAudioSourceInfo audioSourceInfo, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setSPDIFPlayStatusInfo";
        // Sends just getAudioSource() from the info object; a null audioSourceInfo fails the same
        // way before any command is built.
        sendRcspCommand(device, CommandBuilder.buildSetSPDIFAudioSourceCmd(audioSourceInfo.getAudioSource()),
                new BooleanRcspActionCallback(opTag, callback));
    }
}
