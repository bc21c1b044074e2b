/*
 * Turns a received packet with opcode 7, 8 or 9 into a system-info command object. A null packet
 * or any other opcode gives null. Packets of type 1 become new get, set or update commands built
 * from the parameter bytes and stamped with the packet's sequence number. Any other type is
 * handled as a reply: the pending command for that device, opcode and sequence number is looked up
 * through CommandHelper and given the packet status and a response. When no pending command is
 * found, a placeholder command is built to carry them.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.SetSysInfoCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.SetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;

public class SysInfoCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) {
            return null;
        }
        int opCode = packet.getOpCode();
        // 7: get sys info, 8: set sys info, 9: notify sys info
        if (opCode != 7
                && opCode != 8
                && opCode != 9) {
            return null;
        }
        CommandBase cmd;
        byte[] data = packet.getParamData();
        int opSn = packet.getOpCodeSn();
        // type 1: command sent by the device
        if (packet.getType() == 1) {
            int dataLen;
            switch (opCode) {
                case 7:
                    byte infoType = 0;
                    int offset = 0;
                    // The get parameter needs one type byte followed by a four-byte offset, so at
                    // least five bytes. Shorter or null data keeps type 0 and offset 0. Longer
                    // data is accepted, and only bytes 0 to 4 are read.
                    if (null != data && data.length >= Integer.BYTES + 1) {
                        infoType = data[0];
                        byte[] tmp = new byte[Integer.BYTES];
                        System.arraycopy(data, 1, tmp, 0, tmp.length);
                        offset = CHexConver.bytesToInt(tmp);
                    }
                    cmd = new GetSysInfoCmd(new GetSysInfoParam(infoType, offset));
                    cmd.setOpCodeSn(opSn);
                    break;
                case 8:
                    // Null or empty data keeps type -1 and an empty attribute array. Otherwise the
                    // first byte is the type and the rest is attribute data. For example, 6 bytes
                    // give type data[0] and a 5-byte attribute array, while a single byte gives an
                    // empty array and skips the copy.
                    byte infoType0 = -1;
                    byte[] attrData = new byte[0];
                    if (null != data && data.length > 0) {
                        infoType0 = data[0];
                        dataLen = data.length;
                        attrData = new byte[dataLen - 1];
                        if ((dataLen - 1) > 0) {
                            System.arraycopy(data, 1, attrData, 0, attrData.length);
                        }
                    }
                    cmd = new SetSysInfoCmd(new SetSysInfoParam(infoType0, ParseDataUtil.coverParamDataToAttrBeans(attrData)));
                    cmd.setOpCodeSn(opSn);
                    break;
                case 9:
                    UpdateSysInfoParam updateParam = new UpdateSysInfoParam();
                    updateParam.parseData(data);
                    cmd = new UpdateSysInfoCmd(updateParam);
                    cmd.setOpCodeSn(opSn);
                    break;
                default:
                    cmd = null;
                    break;
            }
        } else {
            // The lookup runs before the switch, so every reply opcode starts from the pending
            // command, which may be null.
            cmd = CommandHelper.getInstance().getCommand(device, opCode, opSn);
            switch (opCode) {
                case 7:
                    SysInfoResponse response = new SysInfoResponse();
                    response.setRawData(data);
                    // Only a zero status has its body parsed into the response; a non-zero status
                    // still keeps the raw bytes.
                    if (packet.getStatus() == 0) {
                        ParseHelper.parseSysInfo(response, packet);
                    }
                    // The casts require the command registered under opcode 7 to be a
                    // GetSysInfoCmd.
                    if (null != cmd) {
                        ((GetSysInfoCmd) cmd).setStatus(packet.getStatus());
                        ((GetSysInfoCmd) cmd).setResponse(response);
                    } else {
                        // With no pending command, a get command built from fixed arguments
                        // carries the reply, so the caller still receives the status and response.
                        cmd = new GetSysInfoCmd(new GetSysInfoParam(-1, 0xFF));
                        cmd.setOpCodeSn(opSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response);
                    }
                    break;
                case 8:
                    CommonResponse response1 = new CommonResponse();
                    response1.setRawData(data);
                    if (null != cmd) {
                        ((SetSysInfoCmd) cmd).setStatus(packet.getStatus());
                        ((SetSysInfoCmd) cmd).setResponse(response1);
                    } else {
                        // The placeholder set command has type -1 and no attributes; it only
                        // carries status and raw reply bytes.
                        cmd = new SetSysInfoCmd(new SetSysInfoParam(((byte) -1), new ArrayList<>()));
                        cmd.setOpCodeSn(opSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response1);
                    }
                    break;
                // A reply packet with opcode 9 falls through to default and yields null,
                // discarding the lookup result.
                case 9:
                default:
                    cmd = null;
                    break;
            }
        }
        return cmd;
    }
}
