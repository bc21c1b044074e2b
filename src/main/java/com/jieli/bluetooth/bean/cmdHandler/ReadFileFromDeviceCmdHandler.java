/*
 * Builds ReadFileFromDeviceCmd objects from packets, and returns null for a null packet or an
 * empty payload. For a type 1 packet, the first payload byte chooses a cancel, stop or generic
 * parameter. For other types, the handler fetches the command that CommandHelper holds for the
 * device, opcode and sequence number and fills in its response. It picks the response class from
 * the op byte of that command's parameter.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.ReadFileFromDeviceCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 读取文件命令处理类
 *
 */
public class ReadFileFromDeviceCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        byte[] dataPayload = packet.getParamData();
        if (dataPayload == null || dataPayload.length == 0) return null;
        if (packet.getType() == 1) {
            ReadFileFromDeviceCmd.Param param;
            // A first byte of 0x81 gives a CancelParam, 0x80 gives a StopParam, and any other
            // value gives a Param with op 0xFF. The second payload byte is passed as the argument
            // only when the packet status is 0; otherwise 0x00 is passed.
            switch (dataPayload[0]) {
                case (byte) 0x81: {
                    param = new ReadFileFromDeviceCmd.CancelParam(packet.getStatus() == 0 ? dataPayload[1] : 0x00);
                } break;

                case (byte) 0x80: {
                    param = new ReadFileFromDeviceCmd.StopParam(packet.getStatus() == 0 ? dataPayload[1] : 0x00);
                } break;
                default: param = new ReadFileFromDeviceCmd.Param((byte) 0xFF);break;
            }
            CommandBase<ReadFileFromDeviceCmd.Param, ReadFileFromDeviceCmd.Response> cmd = new ReadFileFromDeviceCmd(param);
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        }
        CommandBase<ReadFileFromDeviceCmd.Param, ReadFileFromDeviceCmd.Response> cmdSource = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
        if (cmdSource == null) {
            // When no matching command exists, a bare command with a null parameter is returned,
            // carrying only the sequence number and no status or response.
            cmdSource = new ReadFileFromDeviceCmd(null);
            cmdSource.setOpCodeSn(packet.getOpCodeSn());
            return cmdSource;
        }

        ReadFileFromDeviceCmd cmd = (ReadFileFromDeviceCmd) cmdSource;
        byte op = cmd.getParam().op;
        ReadFileFromDeviceCmd.Response response;
        // Ops 0, 1 and 2 get a StartResponse. Its total size is decoded from the payload starting
        // at index 1 when the status is 0, and is 0 otherwise. Every other op gets a plain
        // Response, and both kinds keep the raw payload.
        if (op == 0 || op == 1 || op == 2) {
            int totalSize = packet.getStatus() == 0 ? CHexConver.bytesToInt(dataPayload, 1, 4) : 0;
            response = new ReadFileFromDeviceCmd.StartResponse(totalSize);
        } else {
            response = new ReadFileFromDeviceCmd.Response();
        }
        response.setRawData(packet.getParamData());
        cmd.setStatus(packet.getStatus());
        cmd.setResponse(response);
        cmd.setOpCodeSn(packet.getOpCodeSn());
        return cmd;
    }
}
