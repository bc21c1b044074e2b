/*
 * Turns packets with opcode 6 into DisconnectClassicBluetoothCmd objects. A type 1 packet becomes
 * a new command with no parameters, and its payload is ignored. Any other type is a reply: the
 * payload is stored as raw data in a CommonResponse and attached to the command CommandHelper
 * returns for the device, opcode and sequence number, or to a new command when none is returned.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.DisconnectClassicBluetoothCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * @Description: 断开设备经典蓝牙连接的命令处理类
 */
public class DisconnectClassicBluetoothCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        if (null == data) {
            return null;
        }

        if (data.getOpCode() != 6) {
            return null;
        }
        byte[] pl = data.getParamData();
        if (data.getType() == 1) {
            DisconnectClassicBluetoothCmd cmd = new DisconnectClassicBluetoothCmd();
            cmd.setOpCodeSn(data.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, data.getOpCode(), data.getOpCodeSn());
            CommonResponse r = new CommonResponse();
            r.setRawData(pl);
            // A found command gets the status and response, but its sequence number is left as it
            // was.
            if (null != command) {
                DisconnectClassicBluetoothCmd cmd = (DisconnectClassicBluetoothCmd) command;
                cmd.setStatus(data.getStatus());
                cmd.setResponse(r);

                return cmd;
            } else {
                // A new command takes its sequence number from the packet, so the returned object
                // still matches the reply.
                CommandBase<BaseParameter, CommonResponse> cmd = new DisconnectClassicBluetoothCmd();
                cmd.setOpCodeSn(data.getOpCodeSn());
                cmd.setStatus(data.getStatus());
                cmd.setResponse(r);
                return cmd;
            }
        }
    }
}
