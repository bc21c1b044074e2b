/*
 * Maps packets with opcode 2 (get target feature map) to GetTargetFeatureMapCmd and returns null
 * for other opcodes. Incoming commands carry no parameters. For a reply, a 4-byte mask is read
 * into a TargetFeatureMapResponse that also keeps the raw bytes. The response and status are
 * attached to the command found through CommandHelper, or to a new one that takes the packet's
 * sequence number.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetFeatureMapCmd;
import com.jieli.bluetooth.bean.response.TargetFeatureMapResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 获取目标功能Mask命令处理类
 */
public class GetTargetFeatureMapCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if(null == packet) return null;
        final int opcode = packet.getOpCode();
        if(opcode != 2) return null; // get target feature map
        final byte[] receiveData = packet.getParamData();
        if(packet.getType() == 1) {
            GetTargetFeatureMapCmd cmd = new GetTargetFeatureMapCmd();
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        }else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, opcode, packet.getOpCodeSn());
            TargetFeatureMapResponse response = new TargetFeatureMapResponse();
            response.setRawData(receiveData);
            // Only the first 4 bytes form the mask, and extra bytes are ignored. With fewer than 4
            // bytes setMask is never called, so the response keeps its initial mask.
            if(null != receiveData && receiveData.length >= 4) {
                byte[] mask = new byte[4];
                System.arraycopy(receiveData, 0, mask, 0, mask.length);
                int value = CHexConver.bytesToInt(mask);
                response.setMask(value);
            }
            if(null != command) {
                 // A found command keeps its own sequence number.
                 GetTargetFeatureMapCmd cmd = (GetTargetFeatureMapCmd) command;
                 cmd.setStatus(packet.getStatus());
                 cmd.setResponse(response);
                 return cmd;
            }else {
                GetTargetFeatureMapCmd cmd = new GetTargetFeatureMapCmd();
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            }
        }
    }
}
