/*
 * Carries one command for a Bluetooth device, together with its send bookkeeping: timeout,
 * callbacks, device MTU, retry limit and count, sent flag and send time. The bytes are produced on
 * demand: getSendData converts the command to a BasePacket through ParseHelper and packs it.
 * Identity depends only on the device, the command type and the command. Two infos for the same
 * command therefore compare equal whatever their retry or timing state. Setters return this so
 * that they can be chained.
 */
package com.jieli.bluetooth.bean.data;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.ParseHelper;

import java.util.Objects;

public class SendDataInfo extends DataInfo {

    private final BluetoothDevice device;
    private final int cmdType;
    private CommandBase command;
    private int timeoutMs;//单位，毫秒
    private CommandCallback callback;
    private RcspCommandCallback rcspCmdCallback;
    /**
     * The defaults of 530 bytes and 3 sends apply until the chained setters change them.
     */
    private int deviceReceiveMtu = 530;//设备设置的MTU
    private int reSendMax = 3;//命令的最大发送次数
    private int reSendCount;//命令的发送次数
    private boolean isSend;
    private long sendTime;

    public SendDataInfo(BluetoothDevice device, int cmdType, CommandBase command, int timeoutMs, CommandCallback callback, RcspCommandCallback rcspCmdCallback) {
        super(0);
        this.device = device;
        this.cmdType = cmdType;
        this.command = command;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        this.rcspCmdCallback = rcspCmdCallback;
    }

    @Override
    public boolean equals(Object o) {
        // Timeout, callbacks, MTU, retry counters and send state are left out of the comparison.
        // hashCode uses the same three fields, so the two agree.
        if (o == null || getClass() != o.getClass()) return false;
        SendDataInfo that = (SendDataInfo) o;
        return cmdType == that.cmdType && Objects.equals(device, that.device) && Objects.equals(command, that.command);
    }

    public BasePacket getBasePacket() {
        // Without a command there is no packet; getSendData turns this null into an empty array.
        if (command == null) return null;
        return ParseHelper.convert2BasePacket(command, cmdType);
    }

    @Deprecated
    public CommandCallback getCallback() {
        return callback;
    }

    public int getCmdType() {
        return cmdType;
    }

    public CommandBase getCommand() {
        return command;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getDeviceReceiveMtu() {
        return deviceReceiveMtu;
    }

    public int getOpCode() {
        // With no command, the opcode reads as Integer.MAX_VALUE and getSn reads -1, so callers
        // can test for a missing command through either.
        return null != command ? command.getId() : Integer.MAX_VALUE;
    }

    public RcspCommandCallback getRcspCmdCallback() {
        return rcspCmdCallback;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public int getReSendMax() {
        return reSendMax;
    }

    public byte[] getSendData() {
        // A new packet is built and packed on each call, so after setCommand the bytes follow the
        // current command.
        BasePacket basePacket = getBasePacket();
        if (null == basePacket) return new byte[0];
        return ParseHelper.packSendBasePacket(basePacket);
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getSn() {
        return null != command ? command.getOpCodeSn() : -1;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, cmdType, command);
    }

    public boolean isSend() {
        return isSend;
    }

    public void setCommand(CommandBase command) {
        // Null is ignored, so a command can be replaced but not cleared. Because the command takes
        // part in equals and hashCode, replacing it changes how this instance compares.
        if (null == command) return;
        this.command = command;
    }

    public SendDataInfo setDeviceReceiveMtu(int deviceReceiveMtu) {
        this.deviceReceiveMtu = deviceReceiveMtu;
        return this;
    }

    public SendDataInfo setRcspCmdCallback(RcspCommandCallback rcspCmdCallback) {
        this.rcspCmdCallback = rcspCmdCallback;
        return this;
    }

    public SendDataInfo setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
        return this;
    }

    public SendDataInfo setReSendMax(int reSendMax) {
        this.reSendMax = reSendMax;
        return this;
    }

    public SendDataInfo setSend(boolean send) {
        isSend = send;
        return this;
    }

    public SendDataInfo setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public SendDataInfo setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    @Override
    public String toString() {
        return "SendDataInfo{" +
                "device=" + device +
                ",\n cmdType=" + cmdType +
                ", command=" + command +
                ",\n timeoutMs=" + timeoutMs +
                ", callback=" + callback +
                ", rcspCmdCallback=" + rcspCmdCallback +
                ", deviceReceiveMtu=" + deviceReceiveMtu +
                ", reSendMax=" + reSendMax +
                ", reSendCount=" + reSendCount +
                ", isSend=" + isSend +
                ", sendTime=" + sendTime +
                '}';
    }
}
