/*
 * Maps packets with opcode 213 (get low latency settings) to GetLowLatencySettingsCmd; other
 * opcodes return null. Incoming commands carry no parameters. A reply is read into a minimum and a
 * maximum value, which are stored in a GetLowLatencySettingsResponse with the raw bytes. The
 * response and status are attached to the sent command found through CommandHelper, or to a fresh
 * one.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetLowLatencySettingsCmd;
import com.jieli.bluetooth.bean.response.GetLowLatencySettingsResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 获取低延时设置命令处理类
 */
public class GetLowLatencySettingsCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        int opcode = packet.getOpCode();
        if (opcode != 213) return null; // get low latency settings
        byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            GetLowLatencySettingsCmd cmd = new GetLowLatencySettingsCmd();
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
            // 20 and 50 are the values kept when the payload is too short to hold them.
            int min = 20, max = 50;
            // The minimum comes from bytes 0 and 1 once 2 bytes are present, and the maximum from
            // bytes 2 to 5 only when there are 6 or more bytes. A 4-byte payload therefore sets
            // the minimum but leaves the maximum at 50.
            if (null != receiveData && receiveData.length > 1) {
                min = CHexConver.bytesToInt(receiveData, 0, 2);
                if (receiveData.length > 5) {
                    max = CHexConver.bytesToInt(receiveData, 2, 4);
                }
            }
            GetLowLatencySettingsResponse response = new GetLowLatencySettingsResponse(min, max);
            response.setRawData(receiveData);
            if (null != command) {
                GetLowLatencySettingsCmd cmd = (GetLowLatencySettingsCmd) command;
                cmd.setResponse(response);
                cmd.setStatus(packet.getStatus());
                return cmd;
            } else {
                GetLowLatencySettingsCmd cmd = new GetLowLatencySettingsCmd();
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setResponse(response);
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
        }
    }
}
