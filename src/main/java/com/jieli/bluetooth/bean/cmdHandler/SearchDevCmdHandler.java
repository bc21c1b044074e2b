/*
 * Converts opcode 25 packets into SearchDevCmd objects, and returns null for any other opcode. A
 * type 1 packet builds a SearchDevParam from as many leading payload bytes as are present. Other
 * types wrap the payload in a response and attach it to the command CommandHelper finds for the
 * device, opcode and sequence number. If no command is found, a new command with a default
 * parameter is used instead.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.search_dev.SearchDevCmd;
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.SearchDevResponse;
import com.jieli.bluetooth.bean.response.SearchDevStatusResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 搜索设备命令处理类
 *
 */
public class SearchDevCmdHandler implements ICmdHandler {
    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        if (packet.getOpCode() != 25) return null;
        byte[] dataPayload = packet.getParamData();
        // A getHasResponse value of 1 maps to direction 2, and any other value maps to 1. The
        // direction is used only by the command built for a type 1 packet.
        int direction = packet.getHasResponse() == 1 ? 2 : 1;
        if (packet.getType() == 1) {
            SearchDevParam param = new SearchDevParam();
            // Each field is set only if its bytes exist, so a short payload leaves the later
            // fields at their defaults. For example, a 3-byte payload sets type and op but not the
            // timeout, which needs bytes 2 and 3.
            if (null != dataPayload && dataPayload.length > 0) {
                param.setType(CHexConver.byteToInt(dataPayload[0]));
                if (dataPayload.length > 1) {
                    param.setOp(CHexConver.byteToInt(dataPayload[1]));
                }
                if (dataPayload.length > 3) {
                    param.setTimeoutSec(CHexConver.bytesToInt(dataPayload[2], dataPayload[3]));
                }
                if (dataPayload.length > 4) {
                    param.setWay(CHexConver.byteToInt(dataPayload[4]));
                }

                if (dataPayload.length > 5) {
                    param.setPlayer(CHexConver.byteToInt(dataPayload[5]));
                }
            }
            return new SearchDevCmd(direction, param).setOpCodeSn(packet.getOpCodeSn());
        }
        CommandBase<SearchDevParam, SearchDevResponse> cmdSource = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());

        SearchDevResponse source;
        // The response value comes from the first payload byte, or is 0 when the payload is null
        // or empty.
        if (null != dataPayload && dataPayload.length > 0) {
            source = new SearchDevResponse(CHexConver.byteToInt(dataPayload[0])) ;
        } else {
            source = new SearchDevResponse(0);
        }
        source.setRawData(dataPayload);

        if (cmdSource != null) {
            SearchDevCmd cmd = (SearchDevCmd) cmdSource;
            SearchDevResponse response = source;
            // A matched command whose parameter type is 2 gets a SearchDevStatusResponse built
            // from the raw payload, replacing the plain response.
            if (cmd.getParam() != null && cmd.getParam().getType() == 2) {
                response = new SearchDevStatusResponse(dataPayload);
            }
            cmd.setStatus(packet.getStatus());
            cmd.setResponse(response);
            return cmd;
        } else {
            CommandBase<SearchDevParam, SearchDevResponse> cmd = new SearchDevCmd(new SearchDevParam());
            cmd.setOpCodeSn(packet.getOpCodeSn());
            cmd.setStatus(packet.getStatus());
            cmd.setResponse(source);
            return cmd;
        }
    }
}
