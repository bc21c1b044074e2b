/*
 * Turns packets with opcode 255 into custom commands. A packet of type 1 becomes a new CustomCmd
 * that carries its payload. Any other type is treated as a reply: it is wrapped in a
 * CustomResponse and attached to the command CommandHelper returns for the device, opcode and
 * sequence number, or to a new placeholder command when none is returned.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.CustomResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

import java.io.ByteArrayOutputStream;

/**
 * @Description: Custom command handler.
 */
public class CustomCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        if (null == data) {
            return null;
        }

        if (data.getOpCode() != 255) {
            return null;
        }

        byte[] pl = data.getParamData();

        // 2: command expecting a response, 1: command without response
        int mType = data.getHasResponse() == 1 ? 2 : 1;
        if (data.getType() == 1) { // tx
            // A null or empty payload becomes an empty array, so CustomParam gets a non-null array
            // in this branch.
            if (null == pl || pl.length <= 0) {
                pl = new byte[0];
            }
            CustomParam param = new CustomParam(pl);
            param.setXmOpCode(data.getXmOpCode());
            CommandBase<CustomParam, CustomResponse> cmd = new CustomCmd(mType, param);
            cmd.setOpCodeSn(data.getOpCodeSn());
            return cmd;
        } else { // resp
            CommandBase command = CommandHelper.getInstance().getCommand(device ,data.getOpCode(), data.getOpCodeSn());
            CustomResponse response = new CustomResponse();
            // Raw data is the xm opcode byte followed by the payload, while setData keeps the
            // payload alone. For example, xm opcode 0x05 with payload {0x01, 0x02} gives raw
            // {0x05, 0x01, 0x02}. write(int) keeps only the low eight bits of the opcode.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(data.getXmOpCode());
            // write(byte[]) is inherited from OutputStream, which declares IOException, so the
            // call needs this try block.
            try {
                if (null != pl)
                    bos.write(pl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.setRawData(bos.toByteArray());
            response.setData(pl);
            response.setXmOpCode(data.getXmOpCode());
            if (null == command) {
                // The placeholder has an empty parameter and takes its sequence number from the
                // packet, so the reply still reaches the caller.
                CommandBase<CustomParam, CustomResponse> customCmd = new CustomCmd(mType, new CustomParam(new byte[0]));
                customCmd.setOpCodeSn(data.getOpCodeSn());
                customCmd.setStatus(data.getStatus());
                customCmd.setResponse(response);
                return customCmd;
            } else {
                CustomCmd customCmd = (CustomCmd) command;
                customCmd.setStatus(data.getStatus());
                customCmd.setResponse(response);
                return customCmd;
            }
        }
    }
}
