/*
 * Converts packets with opcodes 192 to 196 into TWS advertising commands; a null packet or any
 * other opcode gives null. Type-1 packets come from the device. Each becomes a new command whose
 * parameter is read from the payload, with a default when the payload is too short. Other packets
 * are replies: the pending command is fetched from CommandHelper by device, opcode and sequence
 * number and receives the packet status and a response. When none is pending, a placeholder of the
 * matching class is made. Opcode 194 is handled only as a device-sent notification.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.tws.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.command.tws.SetADVInfoCmd;
import com.jieli.bluetooth.bean.command.tws.SetDeviceNotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SetADVResponse;
import com.jieli.bluetooth.bean.response.SetDeviceNotifyAdvInfoResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.CHexConver;

public class TwsCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (null == packet) {
            return null;
        }

        final int opCode = packet.getOpCode();

        // 192: set adv info, 193: get adv info, 194: notify adv info, 195: set adv mode, 196: adv operation
        if (opCode != 192
                && opCode != 193
                && opCode != 194
                && opCode != 195
                && opCode != 196) {
            return null;
        }
        CommandBase cmd = null;
        byte[] data = packet.getParamData();
        int opCodeSn = packet.getOpCodeSn();
        // type 1: command sent by the device
        if (packet.getType() == 1) {
            switch (opCode) {
                case 192:
                    // The whole payload goes to SetADVInfoParam unparsed, so null or empty data is
                    // passed on as is.
                    cmd = new SetADVInfoCmd(new SetADVInfoParam(data));
                    cmd.setOpCodeSn(opCodeSn);
                    break;
                case 193:
                    int maskCode = 0;
                    // The mask comes from the first four bytes via CHexConver.bytesToInt. Fewer
                    // than four bytes or null data leaves mask 0, and bytes past the fourth are
                    // ignored.
                    if (null != data && data.length >= Integer.BYTES) {
                        byte[] tmp = new byte[Integer.BYTES];
                        System.arraycopy(data, 0, tmp, 0, tmp.length);
                        maskCode = CHexConver.bytesToInt(tmp);
                    }
                    cmd = new GetADVInfoCmd(new GetADVInfoParam(maskCode));
                    cmd.setOpCodeSn(opCodeSn);
                    break;
                case 194:
                    // The notification parameter parses the raw payload itself, including null
                    // data, rather than reading fields here.
                    NotifyAdvInfoParam notifyParam = new NotifyAdvInfoParam();
                    notifyParam.parseData(data);
                    cmd = new NotifyAdvInfoCmd(notifyParam);
                    cmd.setOpCodeSn(opCodeSn);
                    break;
                case 195:
                    int matchType = 0;
                    // Only the first byte is read; null or empty data gives match type 0.
                    if (null != data && data.length > 0) {
                        matchType = CHexConver.byteToInt(data[0]);
                    }
                    cmd = new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(matchType));
                    cmd.setOpCodeSn(opCodeSn);
                    break;
                case 196:
                    int opType = 0;
                    // As with 195, only the first byte is read, and empty data gives operation 0.
                    if (null != data && data.length > 0) {
                        opType = CHexConver.byteToInt(data[0]);
                    }
                    cmd = new RequestAdvOpCmd(new RequestAdvOpParam(opType));
                    cmd.setOpCodeSn(opCodeSn);
                    break;
                default:
                    break;
            }
        } else {
            // The lookup is done once for every reply opcode and may return null, which each case
            // below handles with a placeholder.
            cmd = CommandHelper.getInstance().getCommand(device, opCode, opCodeSn);
            switch (opCode) {
                case 192:
                    // The reply's first byte becomes the type passed to SetADVResponse. Empty data
                    // gives -1, unlike the 0 default used for device-sent 195 and 196 packets.
                    int type = -1;
                    if (null != data && data.length > 0) {
                        type = CHexConver.byteToInt(data[0]);
                    }
                    SetADVResponse response = new SetADVResponse(type);
                    response.setRawData(data);
                    // The casts require the command registered under opcode 192 to be a
                    // SetADVInfoCmd; the same holds for each opcode's class below.
                    if (null != cmd) {
                        ((SetADVInfoCmd) cmd).setStatus(packet.getStatus());
                        ((SetADVInfoCmd) cmd).setResponse(response);
                    } else {
                        // A placeholder with empty parameter bytes lets the reply still reach the
                        // caller with status and response.
                        cmd = new SetADVInfoCmd(new SetADVInfoParam(new byte[0]));
                        cmd.setOpCodeSn(opCodeSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response);
                    }
                    break;
                case 193:
                    ADVInfoResponse response0 = new ADVInfoResponse();
                    response0.setRawData(data);
                    // Unlike the system-info reply, this parse runs whatever the status is, and it
                    // also receives the device.
                    ParseHelper.parseADVInfo(device, response0, packet);
                    if (null != cmd) {
                        ((GetADVInfoCmd) cmd).setStatus(packet.getStatus());
                        ((GetADVInfoCmd) cmd).setResponse(response0);
                    } else {
                        // Placeholder with mask 0 so an unmatched reply is still delivered.
                        cmd = new GetADVInfoCmd(new GetADVInfoParam(0));
                        cmd.setOpCodeSn(opCodeSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response0);
                    }
                    break;
                case 195:
                    // Empty reply data gives -1 here, so an empty reply can be told apart from a
                    // reported value.
                    int matchType = -1;
                    if (null != data && data.length > 0) {
                        matchType = CHexConver.byteToInt(data[0]);
                    }
                    SetDeviceNotifyAdvInfoResponse response1 = new SetDeviceNotifyAdvInfoResponse(matchType);
                    response1.setRawData(data);
                    if (null != cmd) {
                        ((SetDeviceNotifyAdvInfoCmd) cmd).setStatus(packet.getStatus());
                        ((SetDeviceNotifyAdvInfoCmd) cmd).setResponse(response1);
                    } else {
                        cmd = new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(0));
                        cmd.setOpCodeSn(opCodeSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response1);
                    }
                    break;
                case 196:
                    // A 196 reply keeps only its raw bytes in a CommonResponse; no field is parsed
                    // from it.
                    CommonResponse response2 = new CommonResponse();
                    response2.setRawData(data);
                    if (null != cmd) {
                        ((RequestAdvOpCmd) cmd).setStatus(packet.getStatus());
                        ((RequestAdvOpCmd) cmd).setResponse(response2);
                    } else {
                        // Placeholder with operation 0 carries status and response when no request
                        // is pending.
                        cmd = new RequestAdvOpCmd(new RequestAdvOpParam(0));
                        cmd.setOpCodeSn(opCodeSn);
                        cmd.setStatus(packet.getStatus());
                        cmd.setResponse(response2);
                    }
                    break;
                default:
                    // Only opcode 194 reaches here, so a 194 reply yields null and the looked-up
                    // command is dropped.
                    cmd = null;
                    break;
            }

        }

        return cmd;
    }
}
