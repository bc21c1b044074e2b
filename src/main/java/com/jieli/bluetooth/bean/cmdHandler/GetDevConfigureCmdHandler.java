/*
 * Maps packets with opcode 217 (get device configure) to GetDevConfigureCmd and returns null for
 * other opcodes. An incoming command needs no payload parsing. A reply is parsed by the command's
 * own Response type. It is then attached to the sent command found through CommandHelper, or to a
 * new command if none matches.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.configuration.GetDevConfigureCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 获取设备配置的命令处理类
 */
public class GetDevConfigureCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        int opcode = packet.getOpCode();
        if (opcode != 217) return null; // get device configure
        byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            GetDevConfigureCmd cmd = new GetDevConfigureCmd();
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
            GetDevConfigureCmd.Response response = new GetDevConfigureCmd.Response();
            response.parseData(receiveData);
            GetDevConfigureCmd cmd;
            // In both cases the sequence number and status are then copied from the packet, so a
            // found command also takes the reply's sequence number.
            if (null == command) {
                cmd = new GetDevConfigureCmd();
            }else {
                cmd = (GetDevConfigureCmd) command;
            }
            cmd.setResponse(response);
            cmd.setOpCodeSn(packet.getOpCodeSn());
            cmd.setStatus(packet.getStatus());
            return cmd;
        }
    }
}
