/*
 * Turns a packet with opcode 41 into a ReadErrorMsgCmd, and returns null for a null packet or any
 * other opcode. A type 1 packet becomes a new command whose parameter is parsed from the payload.
 * Any other type is treated as a reply and attached to the command that CommandHelper finds for
 * the same device, opcode and sequence number.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.ReadErrorMsgCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 读取错误信息命令处理类
 */
public class ReadErrorMsgCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet != null && packet.getOpCode() == 41) {
            if (packet.getType() == 1) {
                ReadErrorMsgCmd.ReadErrorMsgParam param = new ReadErrorMsgCmd.ReadErrorMsgParam();
                param.parseData(packet.getParamData());
                return new ReadErrorMsgCmd(param).setOpCodeSn(packet.getOpCodeSn());
            } else { //res
                // The lookup key is device, opcode and sequence number. If nothing is found, a
                // fresh command with an empty parameter is created, so the parsed reply, status
                // and sequence number are still returned.
                CommandBase<ReadErrorMsgCmd.ReadErrorMsgParam, ReadErrorMsgCmd.ReadErrorMsgResponse> cmd = (ReadErrorMsgCmd) CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
                if (cmd == null) {
                    cmd = new ReadErrorMsgCmd(new ReadErrorMsgCmd.ReadErrorMsgParam());
                }
                ReadErrorMsgCmd.ReadErrorMsgResponse response = new ReadErrorMsgCmd.ReadErrorMsgResponse();
                response.parseData(packet.getParamData());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setResponse(response);
                return cmd;
            }
        }
        return null;
    }
}
