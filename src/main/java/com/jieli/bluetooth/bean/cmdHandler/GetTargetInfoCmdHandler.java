/*
 * Maps packets with opcode 3 (get target info) to GetTargetInfoCmd; other opcodes return null. An
 * incoming command is parsed into a mask and a platform byte. A reply is wrapped in a
 * TargetInfoResponse holding the raw bytes and filled by ParseHelper.parseTargetInfo from the
 * device and packet. It is then attached with the status to the sent command found through
 * CommandHelper, or to a placeholder.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 获取目标信息命令处理类
 */
public class GetTargetInfoCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return null;
        int opcode = packet.getOpCode();
        if (opcode != 3) return null; // get target info
        byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) { //command data
            int mask = 0;
            byte platform = 0;
            // The mask needs 4 bytes and the platform a fifth. For example, a 4-byte payload gives
            // the mask with platform 0, and a 3-byte payload leaves both at 0.
            if (null != receiveData && receiveData.length >= 4) {
                byte[] maskData = new byte[4];
                System.arraycopy(receiveData, 0, maskData, 0, 4);
                mask = CHexConver.bytesToInt(maskData);
                if(receiveData.length >= 5) {
                    platform = receiveData[4];
                }
            }
            GetTargetInfoCmd cmd = new GetTargetInfoCmd(new GetTargetInfoParam(mask).setPlatform(platform));
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
            TargetInfoResponse response = new TargetInfoResponse();
            response.setRawData(receiveData);
            // Parsing happens before a command is chosen, so the found command and the placeholder
            // both get the same filled response.
            ParseHelper.parseTargetInfo(device, response, packet);
            if (null != command) {
                GetTargetInfoCmd cmd = (GetTargetInfoCmd) command;
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            } else {
                // Placeholder with mask 0 and platform 0; only the placeholder takes the packet's
                // sequence number.
                GetTargetInfoCmd cmd = new GetTargetInfoCmd(new GetTargetInfoParam(0).setPlatform((byte)0));
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            }
        }
    }
}
