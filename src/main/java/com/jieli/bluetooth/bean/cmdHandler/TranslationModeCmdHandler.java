/*
 * Turns a packet with opcode 52 into a TranslationModeCmd; a null packet or any other opcode gives
 * null. Both directions first parse the bytes with the generic Param or Response to read the op
 * value, then parse them again with the class for that op. Device-sent packets (type 1) become new
 * commands. Replies are attached to the pending command found through CommandHelper, or to a
 * placeholder when none exists. A ParseDataException is printed and the method returns null.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.translation.TranslationModeCmd;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

public class TranslationModeCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) {
            return null;
        }

        final int opCode = packet.getOpCode();
        if (opCode != 52) {
            return null;
        }

        CommandBase cmd = null;
        byte[] data = packet.getParamData();
        int opCodeSn = packet.getOpCodeSn();

        // type 1: command sent by the device
        if (packet.getType() == 1) {
            try {
                TranslationModeCmd.Param param = new TranslationModeCmd.Param(data);
                int op = param.getOp();
                // An op outside 0 to 5 keeps the generic Param already parsed from the same bytes.
                switch (op) {
                    case 0:
                        param = new TranslationModeCmd.ReadModeParam(data);
                        break;
                    case 1:
                        param = new TranslationModeCmd.SetModeParam(data);
                        break;
                    case 2:
                        param = new TranslationModeCmd.NotifyModeParam(data);
                        break;
                    case 3:
                        param = new TranslationModeCmd.PushAudioDataParam(data);
                        break;
                    case 4:
                        param = new TranslationModeCmd.CheckCacheInfoParam(data);
                        break;
                    case 5:
                        param = new TranslationModeCmd.NotifyCacheInfoParam(data);
                        break;
                }
                // notify and audio push ops expect no reply
                int type = op == 2
                        || op == 3
                        || op == 5
                        ? 1
                        : 2;
                cmd = new TranslationModeCmd(type, param).setOpCodeSn(opCodeSn);
            } catch (ParseDataException e) {
                e.printStackTrace();
            }
        } else {
            // The pending command is fetched before parsing, so a parse failure below discards it.
            cmd = CommandHelper.getInstance().getCommand(device, opCode, opCodeSn);
            try {
                TranslationModeCmd.Response response = new TranslationModeCmd.Response(data);
                int op = response.getOp();
                // Only ops 0, 1 and 4 have dedicated response classes; other ops keep the generic
                // Response.
                switch (op) {
                    case 0:
                        response = new TranslationModeCmd.ReadModeResponse(data);
                        break;
                    case 1:
                        response = new TranslationModeCmd.SetModeResponse(data);
                        break;
                    case 4:
                        response = new TranslationModeCmd.CheckCacheInfoResponse(data);
                        break;
                }
                if (null != cmd) {
                    ((TranslationModeCmd)cmd).setResponse(response).setOpCodeSn(opCodeSn).setStatus(packet.getStatus());
                } else {
                    // The placeholder is built from an empty Param, so it carries only the reply,
                    // sequence number and status.
                    cmd = new TranslationModeCmd(new TranslationModeCmd.Param(new byte[0]));
                    cmd.setResponse(response).setOpCodeSn(opCodeSn).setStatus(packet.getStatus());
                }
            } catch (ParseDataException e) {
                e.printStackTrace();
                // Reset so that a reply whose bytes fail to parse returns null even if a pending
                // command was found.
                cmd = null;
            }
        }

        return cmd;
    }
}
