/*
 * Decodes external-flash packets with opcodes 214 and 26. For a type 1 packet, opcode 214 builds
 * an info request without reading the payload. Opcode 26 first parses a generic IO-control
 * parameter, then swaps in a more specific subclass chosen by its op, and for op 3 also by its
 * flag. For replies, opcode 26 needs the ExternalFlashIOCtrlCmd returned by CommandHelper, because
 * that request's op and flag decide the response subclass. Opcode 214 falls back to a new command.
 * In both directions, a specific parameter or response replaces the generic one only when it
 * parses the same payload with a positive result.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.external_flash.ExternalFlashIOCtrlCmd;
import com.jieli.bluetooth.bean.command.external_flash.GetExternalFlashMsgCmd;
import com.jieli.bluetooth.bean.parameter.flash.CreateFlashFileParam;
import com.jieli.bluetooth.bean.parameter.flash.DeleteFlashFileParam;
import com.jieli.bluetooth.bean.parameter.flash.EraseDataParam;
import com.jieli.bluetooth.bean.parameter.flash.ExternalFlashIOCtrlParam;
import com.jieli.bluetooth.bean.parameter.flash.GetFlashFileInfoParam;
import com.jieli.bluetooth.bean.parameter.flash.GetFlashFreeSpaceParam;
import com.jieli.bluetooth.bean.parameter.flash.QueryWriteResultParam;
import com.jieli.bluetooth.bean.parameter.flash.ReadDataParam;
import com.jieli.bluetooth.bean.parameter.flash.RestoreSystemParam;
import com.jieli.bluetooth.bean.parameter.flash.SetUpdateDialFlagParam;
import com.jieli.bluetooth.bean.parameter.flash.SetUpdateResourceFlagParam;
import com.jieli.bluetooth.bean.parameter.flash.WriteDataParam;
import com.jieli.bluetooth.bean.parameter.flash.WriteProtectionParam;
import com.jieli.bluetooth.bean.parameter.flash.action.DialActionParam;
import com.jieli.bluetooth.bean.parameter.flash.action.EnableCustomDialBgParam;
import com.jieli.bluetooth.bean.parameter.flash.action.GetDialBgParam;
import com.jieli.bluetooth.bean.parameter.flash.action.GetDialExternalInfoParam;
import com.jieli.bluetooth.bean.parameter.flash.action.GetUsingDialParam;
import com.jieli.bluetooth.bean.parameter.flash.action.NotifyDialBgParam;
import com.jieli.bluetooth.bean.parameter.flash.action.NotifyDialParam;
import com.jieli.bluetooth.bean.parameter.flash.action.SetUsingDialParam;
import com.jieli.bluetooth.bean.response.ExternalFlashMsgResponse;
import com.jieli.bluetooth.bean.response.flash.ExternalFlashIOCtrlResponse;
import com.jieli.bluetooth.bean.response.flash.FlashFileResponse;
import com.jieli.bluetooth.bean.response.flash.GetDialExternalInfoResponse;
import com.jieli.bluetooth.bean.response.flash.GetFlashFileInfoResponse;
import com.jieli.bluetooth.bean.response.flash.GetFlashFreeSpaceResponse;
import com.jieli.bluetooth.bean.response.flash.WriteDataResultResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

public class ExternalFlashCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        if (null == data) {
            return null;
        }

        // 214: external flash info, 26: external flash IO control
        if ((data.getOpCode() != 214) && (data.getOpCode() != 26)) {
            return null;
        }
        byte[] pl = data.getParamData();
        if (data.getType() == 1) {
            CommandBase cmd;
            switch (data.getOpCode()) {
                case 214:
                    GetExternalFlashMsgCmd flashMsgCmd = new GetExternalFlashMsgCmd();
                    cmd = flashMsgCmd;
                    break;
                case 26:
                    ExternalFlashIOCtrlParam param = new ExternalFlashIOCtrlParam();

                    // The generic parse supplies the op and flag used below. A result of zero or
                    // less rejects the whole packet.
                    if (param.parseData(pl) <= 0) return null;
                    ExternalFlashIOCtrlParam subParam = null;
                    // An op value not listed here leaves subParam null, so the generic parameter
                    // is used.
                    switch (param.getOp()) {
                        case 1:
                            subParam = new ReadDataParam();
                            break;
                        case 0:
                            subParam = new WriteDataParam();
                            break;
                        case 4:
                            subParam = new EraseDataParam();
                            break;
                        case 2:
                            subParam = new CreateFlashFileParam();
                            break;
                        case 5:
                            subParam = new DeleteFlashFileParam();
                            break;
                        case 6:
                            subParam = new WriteProtectionParam();
                            break;
                        case 3:
                            // DialActionParam remains the choice for flag values outside 0 to 6.
                            subParam = new DialActionParam();
                            switch (param.getFlag()) {
                                case 0:
                                    subParam = new GetUsingDialParam();
                                    break;
                                case 1:
                                    subParam = new SetUsingDialParam();
                                    break;
                                case 2:
                                    subParam = new NotifyDialParam();
                                    break;
                                case 3:
                                    subParam = new GetDialExternalInfoParam();
                                    break;
                                case 4:
                                    subParam = new EnableCustomDialBgParam();
                                    break;
                                case 5:
                                    subParam = new GetDialBgParam();
                                    break;
                                case 6:
                                    subParam = new NotifyDialBgParam();
                                    break;
                            }
                            break;
                        case 7:
                            subParam = new SetUpdateDialFlagParam();
                            break;
                        case 8:
                            subParam = new QueryWriteResultParam();
                            break;
                        case 9:
                            subParam = new SetUpdateResourceFlagParam();
                            break;
                        case 10:
                            subParam = new RestoreSystemParam();
                            break;
                        case 11:
                            subParam = new GetFlashFileInfoParam();
                            break;
                        case 12:
                            subParam = new GetFlashFreeSpaceParam();
                            break;
                    }
                    // The subclass parses the whole payload again. If its result is zero or less,
                    // the generic parameter is kept, so a payload too short for the subclass still
                    // produces a command.
                    if (null != subParam) {
                        if (subParam.parseData(pl) > 0) {
                            param = subParam;
                        }
                    }
                    // 2: command expecting a response, 1: command without response
                    int cmdType = 2;
                    // Only a has-response value of exactly 1 keeps type 2. For example, 0 or 2
                    // give type 1.
                    if (data.getHasResponse() != 1) {
                        cmdType = 1;
                    }
                    ExternalFlashIOCtrlCmd flashIOCtrlCmd = new ExternalFlashIOCtrlCmd(cmdType, param);
                    cmd = flashIOCtrlCmd;
                    break;
                default:
                    return null;
            }
            cmd.setOpCodeSn(data.getOpCodeSn());
            return cmd;
        } else {
            CommandBase command = CommandHelper.getInstance().getCommand(device, data.getOpCode(), data.getOpCodeSn());
            switch (data.getOpCode()) {
                case 26:
                    // There is no placeholder here. Without the original request, its op and flag
                    // are unknown, so a missing command or one of another type yields null.
                    if (!(command instanceof ExternalFlashIOCtrlCmd)) return null;
                    ExternalFlashIOCtrlCmd flashIOCtrlCmd = (ExternalFlashIOCtrlCmd) command;
                    ExternalFlashIOCtrlParam param = flashIOCtrlCmd.getParam();
                    if (null == param) return null;
                    ExternalFlashIOCtrlResponse r = new ExternalFlashIOCtrlResponse();
                    // If the generic response fails to parse, the reply is dropped before any
                    // subclass is tried.
                    if (r.parseData(pl) <= 0) return null;
                    r.setRawData(pl);
                    ExternalFlashIOCtrlResponse subResponse = null;
                    // Op 11 maps to file info and op 12 to free space. Op 8 with flag 1 maps to
                    // the write result. Op 3 with flag 0 or 5 maps to a flash file response, and
                    // with flag 3 to dial external info. Any other combination keeps the generic
                    // response; for example, op 8 with flag 0 does.
                    switch (param.getOp()) {
                        case 11:
                            subResponse = new GetFlashFileInfoResponse();
                            break;
                        case 12:
                            subResponse = new GetFlashFreeSpaceResponse();
                            break;
                        case 8:
                            if (param.getFlag() == 1)
                                subResponse = new WriteDataResultResponse();
                            break;
                        case 3:
                            if (param.getFlag() == 0
                                    || param.getFlag() == 5)
                                subResponse = new FlashFileResponse();
                            else if (param.getFlag() == 3) {
                                subResponse = new GetDialExternalInfoResponse();
                            }
                            break;
                    }
                    if (null != subResponse) {
                        // If the subclass parse gives zero or less, the generic response, which
                        // already holds the raw payload, is attached instead.
                        if (subResponse.parseData(pl) > 0) {
                            r = subResponse;
                        }
                    }
                    flashIOCtrlCmd.setResponse(r);
                    flashIOCtrlCmd.setStatus(data.getStatus());
                    // The reply packet's sequence number overwrites the one on the found request.
                    flashIOCtrlCmd.setOpCodeSn(data.getOpCodeSn());
                    return flashIOCtrlCmd;
                case 214:
                    ExternalFlashMsgResponse externalFlashMsgResponse = new ExternalFlashMsgResponse();
                    // A failed parse returns null without touching any pending command.
                    if (externalFlashMsgResponse.parseData(pl) <= 0) return null;
                    externalFlashMsgResponse.setRawData(pl);
                    GetExternalFlashMsgCmd flashMsgCmd;
                    // With no matching request, a new GetExternalFlashMsgCmd carries the reply.
                    flashMsgCmd = null == command ? new GetExternalFlashMsgCmd() : (GetExternalFlashMsgCmd) command;
                    flashMsgCmd.setResponse(externalFlashMsgResponse);
                    flashMsgCmd.setStatus(data.getStatus());
                    flashMsgCmd.setOpCodeSn(data.getOpCodeSn());
                    return flashMsgCmd;
                default:
                    break;
            }
        }
        return null;
    }
}
