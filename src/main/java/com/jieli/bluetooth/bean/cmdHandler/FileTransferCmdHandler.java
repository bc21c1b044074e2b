/*
 * Converts packets for the file-transfer opcodes into command objects: 22 (start send file), 23
 * (stop send file) and 24 (notify file transfer op). Any other opcode returns null straight away.
 * A type 1 packet is an incoming command: its parameters are parsed from the payload and it gets
 * the packet's sequence number. Other packets are replies: the command sent earlier is fetched
 * from CommandHelper by device, opcode and sequence number, and it receives the status and a
 * response. When no sent command is found, a placeholder with default parameters stands in. The
 * class is marked deprecated.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.file_op.NotifyFileTransferOpCmd;
import com.jieli.bluetooth.bean.command.file_op.StartFileTransferCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileTransferCmd;
import com.jieli.bluetooth.bean.parameter.NotifyFileTransferParam;
import com.jieli.bluetooth.bean.parameter.StartFileTransferParam;
import com.jieli.bluetooth.bean.parameter.StopFileTransferParam;
import com.jieli.bluetooth.bean.response.StartFileTranferResponse;
import com.jieli.bluetooth.bean.response.StopFileTransferResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

import java.nio.charset.StandardCharsets;

/**
 * 文件传输命令处理类（已废弃）
 */
@Deprecated
public class FileTransferCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        final int opcode = packet.getOpCode();
        // 22: start send file, 23: stop send file, 24: notify file transfer op
        if (opcode != 22 &&
                opcode != 23 &&
                opcode != 24) {
            return null;
        }
        final byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            switch (opcode) {
                case 22:
                    StartFileTransferCmd cmd;
                    byte param = 0;
                    String device_path = "";
                    int file_len = 0;
                    // Payload layout: byte 0 holds flags, bytes 1 to 4 the file length, and the
                    // rest a UTF-8 device path. The check requires more than 5 bytes, so a 5-byte
                    // payload with no path keeps all the defaults. A 9-byte payload gives a 4-byte
                    // path from bytes 5 to 8.
                    if (null != receiveData && receiveData.length > 5) {
                        param = receiveData[0];
                        file_len = CHexConver.bytesToInt(receiveData, 1, 4);
                        device_path = new String(receiveData, 5, receiveData.length - 5, StandardCharsets.UTF_8);
                    }
                    StartFileTransferParam transferParam = new StartFileTransferParam(device_path, file_len);
                    // Only bit 0 of the flag byte is read. Flags 0x01 or 0x03 turn on
                    // enableDataNeedResponse, while 0x02 leaves it off.
                    transferParam.enableDataNeedResponse(((param & 1) == 1));
                    cmd = new StartFileTransferCmd(transferParam);
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    return cmd;
                case 23:
                    int reason = 0;
                    // A missing or empty payload gives reason 0; otherwise the first byte becomes
                    // the reason.
                    if (null != receiveData && receiveData.length > 0) {
                        reason = CHexConver.byteToInt(receiveData[0]);
                    }
                    StopFileTransferCmd stopCmd = new StopFileTransferCmd(new StopFileTransferParam(reason));
                    stopCmd.setOpCodeSn(packet.getOpCodeSn());
                    return stopCmd;
                case 24:
                    int result = 0;
                    // Same rule as the stop reason: the first byte is used, or 0 when no byte
                    // arrived.
                    if (null != receiveData && receiveData.length > 0) {
                        result = CHexConver.byteToInt(receiveData[0]);
                    }
                    NotifyFileTransferOpCmd notifyFileTransferOpCmd = new NotifyFileTransferOpCmd(new NotifyFileTransferParam(result));
                    notifyFileTransferOpCmd.setOpCodeSn(packet.getOpCodeSn());
                    return notifyFileTransferOpCmd;
            }
        } else {
            // Null when no sent command matches this device, opcode and sequence number; each case
            // below then builds a placeholder.
            CommandBase command = CommandHelper.getInstance().getCommand(device, opcode, packet.getOpCodeSn());
            switch (opcode) {
                case 22:
                    StartFileTranferResponse response = new StartFileTranferResponse();
                    response.setRawData(receiveData);
                    if (null != command) {
                        // Assumes the recorded command for opcode 22 is a StartFileTransferCmd. A
                        // found command keeps its own sequence number, and only placeholders take
                        // the packet's.
                        StartFileTransferCmd cmd = (StartFileTransferCmd) command;
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    } else {
                        // The placeholder path "./" and length 0 stand in for the unknown original
                        // request.
                        StartFileTransferCmd cmd = new StartFileTransferCmd(new StartFileTransferParam("./", 0));
                        cmd.setOpCodeSn(packet.getOpCodeSn());
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response);
                        return cmd;
                    }
                case 23:
                    // The reply's first byte is read as the stop reason, 0 when the payload is
                    // empty, and it is stored together with the raw bytes.
                    int reason = 0;
                    if (null != receiveData && receiveData.length > 0) {
                        reason = CHexConver.byteToInt(receiveData[0]);
                    }
                    StopFileTransferResponse stopResponse = new StopFileTransferResponse();
                    stopResponse.setRawData(receiveData);
                    stopResponse.setReason(reason);
                    if (null != command) {
                        StopFileTransferCmd cmd = (StopFileTransferCmd) command;
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(stopResponse);
                        return cmd;
                    } else {
                        StopFileTransferCmd cmd = new StopFileTransferCmd(new StopFileTransferParam(0));
                        cmd.setOpCodeSn(packet.getOpCodeSn());
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(stopResponse);
                        return cmd;
                    }
                case 24:
                    // The notify reply is not parsed; only the raw bytes are kept.
                    CommonResponse transOpResponse = new CommonResponse();
                    transOpResponse.setRawData(receiveData);
                    if (null != command) {
                        NotifyFileTransferOpCmd cmd = (NotifyFileTransferOpCmd) command;
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(transOpResponse);
                        return cmd;
                    } else {
                        // Placeholder with result 0, so the reply status still reaches the caller.
                        NotifyFileTransferOpCmd cmd = new NotifyFileTransferOpCmd(new NotifyFileTransferParam(0));
                        cmd.setOpCodeSn(packet.getOpCodeSn());
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(transOpResponse);
                        return cmd;
                    }
            }
        }
        return null;
    }
}
