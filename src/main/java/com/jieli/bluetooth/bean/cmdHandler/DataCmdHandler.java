/*
 * Turns packets with opcode 1 into DataCmd objects. A type 1 packet becomes a new DataCmd whose
 * DataParam gets the payload unchanged, along with the xm opcode and sequence number. Any other
 * type is a reply: a CommonResponse holds the payload as raw data plus the xm opcode, and is
 * attached to the command from CommandHelper or to a placeholder with an empty parameter.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

public class DataCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        if (null == data) {
            return null;
        }

        if (data.getOpCode() != 1) {
            return null;
        }
        // 2: command expecting a response, 1: command without response
        int mType = data.getHasResponse() == 1 ? 2 : 1;
        if (data.getType() == 1) { // tx
            DataParam param = new DataParam(data.getParamData());
            param.setXmOpCode(data.getXmOpCode());
            DataCmd cmd = new DataCmd(param, mType);
            cmd.setOpCodeSn(data.getOpCodeSn());
            return cmd;
        } else { // resp
            CommandBase command = CommandHelper.getInstance().getCommand(device ,data.getOpCode(), data.getOpCodeSn());
            CommonResponse response = new CommonResponse();
            response.setRawData(data.getParamData());
            response.setXmOpCode(data.getXmOpCode());
            // The cast assumes that any command stored under opcode 1 is a DataCmd.
            DataCmd cmd = null == command ? new DataCmd(new DataParam(new byte[0]), mType) : (DataCmd) command;
            // The chain relies on each setter returning the command. Found and placeholder
            // commands alike get the packet's sequence number and status.
            cmd.setResponse(response).setOpCodeSn(data.getOpCodeSn()).setStatus(data.getStatus());
            return cmd;
        }
    }
}
