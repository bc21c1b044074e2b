/*
 * Maps packets with opcode 212 (get device MD5) to GetDevMD5Cmd and returns null for other
 * opcodes. Incoming commands carry no parameters. A reply's payload is turned into an MD5 string
 * and wrapped in a GetDevMD5Response along with the raw bytes. That response and the status are
 * attached to the matching sent command or to a new placeholder.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetDevMD5Cmd;
import com.jieli.bluetooth.bean.response.GetDevMD5Response;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 获取设备MD5cmd处理类
 */
public class GetDevMD5CmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        int opcode = packet.getOpCode();
        if (opcode != 212) return null; // get device MD5
        byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            GetDevMD5Cmd cmd = new GetDevMD5Cmd();
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
            String md5 = "";
            // Only the first 32 bytes are decoded, using the platform default charset. Extra bytes
            // are ignored, and a payload shorter than 32 bytes leaves the string empty.
            if (null != receiveData && receiveData.length >= 32) {
                try {
                    md5 = new String(receiveData, 0, 32);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            GetDevMD5Response response = new GetDevMD5Response(md5);
            response.setRawData(receiveData);
            if (null != command) {
                // A found command keeps its own sequence number.
                GetDevMD5Cmd cmd = (GetDevMD5Cmd) command;
                cmd.setResponse(response);
                cmd.setStatus(packet.getStatus());
                return cmd;
            } else {
                // The placeholder takes the packet's sequence number instead.
                GetDevMD5Cmd cmd = new GetDevMD5Cmd();
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setResponse(response);
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
        }
    }
}
