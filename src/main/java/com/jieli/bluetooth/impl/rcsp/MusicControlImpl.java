/*
 * Turns each music-control request for a device into one command. Every method builds the command
 * with CommandBuilder and passes it, with the device, to the inherited sendRcspCommand. The
 * caller's callback is wrapped in a BooleanRcspActionCallback labelled with an operation tag. The
 * class keeps no state of its own, so its methods need no particular call order. Every method
 * returns void, so that wrapped callback is the only handle the caller gets back.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.interfaces.rcsp.IMusicOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

/**
 * 音乐控制实现类
 */
class MusicControlImpl extends VolumeControlImpl implements IMusicOp {

    /**
     * Passes the shared RcspOpImpl up to VolumeControlImpl; this class declares no fields, so
     * every send relies on what the superclass chain holds.
     */
    public MusicControlImpl(RcspOpImpl mRcspOp) {
        super(mRcspOp);
    }

    @Override
    public void closeID3MusicNotification(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // The tag goes only to BooleanRcspActionCallback, alongside the caller's callback, and is
        // not part of the command itself.
        String opTag = "closeID3MusicNotification";
        // Passing 0x00 here and 0x01 in openID3MusicNotification is the only difference between
        // the two methods; both use buildID3DataPushSwitch.
        sendRcspCommand(device, CommandBuilder.buildID3DataPushSwitch((byte) 0x00),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void getDeviceMusicInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getDeviceMusicInfo";
        // The argument 0b0000_0111 (value 7) sets only the three lowest bits; how each bit is used
        // is left to CommandBuilder.
        sendRcspCommand(device, CommandBuilder.buildGetMusicSysInfoCmd(0b0000_0111),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void getDeviceMusicStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getDeviceMusicStatusInfo";
        sendRcspCommand(device, CommandBuilder.buildGetMusicStatusInfoCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void getID3MusicInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getID3MusicInfo";
        // This query is built through buildGetBtSysInfoCmd rather than a music builder, with
        // 0b1_1111_1111 (value 511) setting the nine lowest bits.
        sendRcspCommand(device, CommandBuilder.buildGetBtSysInfoCmd(0b1_1111_1111),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void getPlayFileFormat(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "getPlayFileFormat";
        sendRcspCommand(device, CommandBuilder.buildGetBrowseFileTypeCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void iD3MusicPlayNext(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "iD3MusicPlayNext";
        // The ID3 navigation methods use their own builders, separate from those behind
        // musicPlayNext, musicPlayPrev and musicPlayOrPause, so the two families never share a
        // command here.
        sendRcspCommand(device, CommandBuilder.buildID3PlayNextCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void iD3MusicPlayOrPause(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "iD3MusicPlayOrPause";
        sendRcspCommand(device, CommandBuilder.buildID3PlayOrPauseCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void iD3MusicPlayPrev(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "iD3MusicPlayPrev";
        sendRcspCommand(device, CommandBuilder.buildID3PlayPrevCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void musicPlayNext(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "musicPlayNext";
        sendRcspCommand(device, CommandBuilder.buildPlayNextCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void musicPlayOrPause(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "musicPlayOrPause";
        sendRcspCommand(device, CommandBuilder.buildPlayOrPauseCmd(),
                new BooleanRcspActionCallback(opTag, callback));

    }

    @Override
    public void musicPlayPrev(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "musicPlayPrev";
        sendRcspCommand(device, CommandBuilder.buildPlayPrevCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void musicSeekToProgress(BluetoothDevice device, int type, short speedValue, OnRcspActionCallback<Boolean> callback) {
        String opTag = "musicSeekToProgress";
        // type 1 rewinds, any other value fast-forwards
        sendRcspCommand(device,
                type == 1 ? CommandBuilder.buildRetreatQuicklyCmd(speedValue) : CommandBuilder.buildFastForwardCmd(speedValue),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void musicSwitchNextPlayMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "musicSwitchNextPlayMode";
        // No mode is passed, so this cannot select a particular play mode; it only ever sends what
        // buildNextPlaymodeCmd produces.
        sendRcspCommand(device, CommandBuilder.buildNextPlaymodeCmd(),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void openID3MusicNotification(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        String opTag = "openID3MusicNotification";
        sendRcspCommand(device, CommandBuilder.buildID3DataPushSwitch((byte) 0x01),
                new BooleanRcspActionCallback(opTag, callback));
    }

    @Override
    public void setDevStorage(BluetoothDevice device, int storage, OnRcspActionCallback<Boolean> callback) {
        String opTag = "setDevStorage";
        // storage is forwarded as given; this method applies no range check of its own before
        // building the command.
        sendRcspCommand(device, CommandBuilder.buildSetDeviceStorageCmd(storage),
                new BooleanRcspActionCallback(opTag, callback));
    }
}
