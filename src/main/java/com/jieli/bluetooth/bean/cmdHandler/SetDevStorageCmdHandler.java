/*
 * Converts opcode 216 packets into SetDevStorageCmd objects, and returns null for anything else. A
 * type 1 packet yields a new command whose storage value is decoded from the first four payload
 * bytes, or 0 if fewer than four are present. Other types are replies: the raw payload goes into a
 * CommonResponse. That response, the status and the sequence number are attached to the command
 * CommandHelper finds, or to a new command with storage 0.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.SetDevStorageCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

public class SetDevStorageCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        if (packet.getOpCode() != 216) return null;
        byte[] paramData = packet.getParamData();

        if (packet.getType() == 1) {
            int storage = 0;
            if (null != paramData && paramData.length >= 4) {
                storage = CHexConver.bytesToInt(paramData, 0, 4);
            }
            return new SetDevStorageCmd(storage).setOpCodeSn(packet.getOpCodeSn());
        }
        CommandBase cmdSource = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
        CommonResponse source = new CommonResponse();
        source.setRawData(paramData);

        CommandBase cmd;
        if (cmdSource != null) {
            cmd = (SetDevStorageCmd) cmdSource;
        } else {
            cmd = new SetDevStorageCmd(0);
        }
        cmd.setResponse(source);
        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());
        return cmd;
    }
}
