/*
 * Converts packets with opcode 14 (function command) into FunctionCmd objects and returns null for
 * anything else. A type 1 packet is parsed into a function id, a value and extension bytes. Any
 * other packet is a reply, and it is attached with its status to the matching sent command or to a
 * placeholder.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.FunctionCmd;
import com.jieli.bluetooth.bean.parameter.FunctionParam;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 功能命令处理类
 */
public class FunctionCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        int opcode = packet.getOpCode();
        if (opcode != 14) return null; // function command
        byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            byte funcId = (byte) 0xff, funcValue = (byte) 0xff;
            byte[] extend = new byte[0];
            // Two bytes are needed for the id and the value, so a 1-byte payload keeps both at
            // 0xff with no extension. Everything after byte 1 is copied as the extension; for
            // example, a 5-byte payload gives 3 extension bytes.
            if (null != receiveData && receiveData.length > 1) {
                funcId = receiveData[0];
                funcValue = receiveData[1];
                if (receiveData.length > 2) {
                    extend = new byte[receiveData.length - 2];
                    System.arraycopy(receiveData, 2, extend, 0, extend.length);
                }
            }
            FunctionCmd cmd = new FunctionCmd(new FunctionParam(funcId, funcValue).setExtend(extend));
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
            CommonResponse response = new CommonResponse();
            response.setRawData(receiveData);
            if (null != command) {
                FunctionCmd cmd = (FunctionCmd) command;
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            } else {
                // Placeholder with id and value 0xff and no extension set; unlike a found command,
                // it takes the packet's sequence number.
                FunctionCmd cmd = new FunctionCmd(new FunctionParam((byte) 0xff, (byte) 0xff));
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            }
        }
    }
}
