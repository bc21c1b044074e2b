/*
 * Converts opcode 209 packets into SettingsMtuCmd objects, and returns null otherwise. For a type
 * 1 packet, the requested MTU is read from the first two payload bytes. If fewer are present, it
 * falls back to the device's maximum communication MTU from DeviceStatusManager. Other types are
 * replies: a SettingsMtuResponse holding the raw payload is attached to the command CommandHelper
 * finds, or to a new command when none matches.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.SettingsMtuCmd;
import com.jieli.bluetooth.bean.parameter.SettingsMtuParam;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CHexConver;

public class SettingsMtuCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        if (packet.getOpCode() != 209) return null;
        byte[] paramData = packet.getParamData();

        if (packet.getType() == 1) {
            int maxCommunicationMtu = DeviceStatusManager.getInstance().getMaxCommunicationMtu(device);
            int communicationMtu = maxCommunicationMtu;
            if (null != paramData && paramData.length >= 2) {
                communicationMtu = CHexConver.bytesToInt(paramData[0], paramData[1]);
            }
            return new SettingsMtuCmd(new SettingsMtuParam(communicationMtu)).setOpCodeSn(packet.getOpCodeSn());
        }
        CommandBase<SettingsMtuParam, SettingsMtuResponse> cmdSource = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
        // The response starts at 530 and is overwritten with the value in the two leading payload
        // bytes when at least two are present. A shorter or null payload therefore reports 530.
        SettingsMtuResponse source = new SettingsMtuResponse(530);
        source.setRawData(paramData);
        if (null != paramData && paramData.length >= 2) {
            source.setRealMtu(CHexConver.bytesToInt(paramData[0], paramData[1]));
        }

        if (cmdSource != null) {
            SettingsMtuCmd cmd = (SettingsMtuCmd) cmdSource;
            cmd.setStatus(packet.getStatus());
            cmd.setResponse(source);
            return cmd;
        } else {
            // The fallback command's parameter also uses 530, because the original request value
            // is not available here.
            CommandBase<SettingsMtuParam, SettingsMtuResponse> cmd = new SettingsMtuCmd(new SettingsMtuParam(530));
            cmd.setOpCodeSn(packet.getOpCodeSn());
            cmd.setStatus(packet.getStatus());
            cmd.setResponse(source);
            return cmd;
        }
    }
}
