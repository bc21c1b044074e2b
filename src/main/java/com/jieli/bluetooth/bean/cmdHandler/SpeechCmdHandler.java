/*
 * Handles three speech opcodes: 4 maps to StartSpeechCmd, 5 to StopSpeechCmd, and 210 to
 * CancelSpeechCmd. Any other opcode, or a null packet, gives null. A type 1 packet builds a new
 * command from its payload. Other types are replies: the raw payload is wrapped in a
 * StartSpeechResponse for opcode 4 or a CommonResponse otherwise. The response and the packet
 * status are then attached to the command CommandHelper finds for the device, opcode and sequence
 * number. When none is found, a new command with default parameters is built and also given the
 * packet's sequence number.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.speech.CancelSpeechCmd;
import com.jieli.bluetooth.bean.command.speech.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.speech.StopSpeechCmd;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.bean.response.StartSpeechResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 语音命令处理类
 */
public class SpeechCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        int opCode = packet.getOpCode();
        if (opCode != 210
                && opCode != 4
                && opCode != 5) return null;
        byte[] paramData = packet.getParamData();
        if (packet.getType() == 1) {
            if (opCode == 4) {
                // The defaults 1, 16 and 1 stay in place unless the payload is long enough. The
                // first two bytes replace format and channels together, only when at least two
                // bytes exist. The third byte replaces the sample rate only when it is present.
                // For example, a one-byte payload keeps all three defaults.
                byte audioFormat = 1;
                byte audioChannels = 16;
                byte audioSampleRate = 1;
                if (paramData != null && paramData.length >= 2) {
                    audioFormat = paramData[0];
                    audioChannels = paramData[1];
                    if (paramData.length >= 3) {
                        audioSampleRate = paramData[2];
                    }
                }
                return new StartSpeechCmd(new StartSpeechParam(audioFormat, audioChannels, audioSampleRate)).setOpCodeSn(packet.getOpCodeSn());
            } else if (opCode == 5) {
                // The stop reason is the first payload byte, or 0x00 when the payload is null or
                // empty.
                byte reason = 0x00;
                if (paramData != null && paramData.length > 0) {
                    reason = paramData[0];
                }
                return new StopSpeechCmd(new StopSpeechParam()
                        .setReason(reason)).setOpCodeSn(packet.getOpCodeSn());
            } else if (opCode == 210) {
                // Cancel takes no parameter, so any payload on a type 1 cancel packet is ignored.
                return new CancelSpeechCmd().setOpCodeSn(packet.getOpCodeSn());
            }
        } else {
            CommandBase cmdSource = CommandHelper.getInstance().getCommand(device, opCode, packet.getOpCodeSn());
            if (opCode == 4) {
                StartSpeechResponse response = new StartSpeechResponse();
                response.setRawData(paramData);
                // A matched command keeps its own sequence number; only its status and response
                // are updated. Only the fallback command below takes the sequence number from the
                // packet.
                if (cmdSource != null) {
                    StartSpeechCmd cmd = (StartSpeechCmd) cmdSource;
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                } else {
                    // The fallback uses the same defaults as a type 1 packet with a short payload,
                    // since no request parameters are known for this reply.
                    CommandBase<StartSpeechParam, StartSpeechResponse> cmd = new StartSpeechCmd(new StartSpeechParam(
                            (byte) 1,
                            (byte) 16,
                            (byte) 1
                    ));
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                }
            } else if (opCode == 5) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                if (cmdSource != null) {
                    StopSpeechCmd cmd = (StopSpeechCmd) cmdSource;
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                } else {
                    // The fallback stop command uses reason 0, the same value a type 1 packet gets
                    // when its payload is empty.
                    CommandBase<StopSpeechParam, CommonResponse> cmd = new StopSpeechCmd(new StopSpeechParam().setReason((byte) 0));
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                }
            } else if (opCode == 210) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                if (cmdSource != null) {
                    CancelSpeechCmd cmd = (CancelSpeechCmd) cmdSource;
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                } else {
                    CommandBase<BaseParameter, CommonResponse> cmd = new CancelSpeechCmd();
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                }
            }
        }
        // Java requires a return here. Each opcode accepted by the check above has already
        // returned in one of the branches.
        return null;
    }
}
