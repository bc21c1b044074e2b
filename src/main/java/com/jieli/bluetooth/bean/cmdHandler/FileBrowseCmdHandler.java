/*
 * Turns packets for the file-browse opcodes into command objects: 12 (start browse), 13 (stop
 * browse), 31 (delete device file), 34 (device format) and 35 (delete file by name). A packet of
 * type 1 is an incoming command, and this branch handles only 12 and 13, building a fresh command
 * from the payload. Any other packet is a reply. For a reply, the command sent earlier is looked
 * up by device, opcode and sequence number, and it receives the reply status and a response. When
 * no sent command is found, a placeholder with default parameters carries the reply instead.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.file_op.DelDevFileCmd;
import com.jieli.bluetooth.bean.command.file_op.DeleteFileByNameCmd;
import com.jieli.bluetooth.bean.command.file_op.DeviceFormatCmd;
import com.jieli.bluetooth.bean.command.file_op.StartFileBrowseCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.parameter.DelDevFileParam;
import com.jieli.bluetooth.bean.parameter.StartFileBrowseParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.bean.response.DelDevFileResponse;
import com.jieli.bluetooth.bean.response.StartFileBrowseResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.filebrowse.bean.PathData;

/**
 * 文件浏览命令处理类
 */
public class FileBrowseCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        // A null packet gives null; the final return does the same for opcodes or types this
        // handler does not cover.
        if (null == packet) return null;
        final int opcode = packet.getOpCode();
        final byte[] receiveData = packet.getParamData();
        if (packet.getType() == 1) {
            if (opcode == 12) { // start file browse
                PathData pathData = new PathData();
                // The whole payload is handed to PathData to parse, and the browse parameter is
                // built from that path.
                pathData.parseData(receiveData);
                return new StartFileBrowseCmd(new StartFileBrowseParam(pathData))
                        .setOpCodeSn(packet.getOpCodeSn());
            } else if (opcode == 13) { // stop file browse
                // 0xff is the stop type used when the payload is missing or empty; otherwise the
                // first byte is taken as is.
                byte type = (byte) 0xff;
                if (null != receiveData && receiveData.length > 0) {
                    type = receiveData[0];
                }
                return new StopFileBrowseCmd(new StopFileBrowseParam(type))
                        .setOpCodeSn(packet.getOpCodeSn());
            }
        } else {
            // Looks up the command this reply answers; null means no command was recorded for this
            // device, opcode and sequence number.
            CommandBase command = CommandHelper.getInstance().getCommand(device, opcode, packet.getOpCodeSn());
            if (opcode == 12) { // start file browse
                StartFileBrowseResponse response = new StartFileBrowseResponse();
                response.setRawData(receiveData);
                int total_file = 0;
                if (null != receiveData) {
                    // The total file count is read from exactly 1, 2 or 4 bytes; a null payload or
                    // any other length, e.g. 3 bytes, leaves the count at 0.
                    switch (receiveData.length) {
                        case 1:
                            total_file = CHexConver.byteToInt(receiveData[0]);
                            break;
                        case 2:
                            total_file = CHexConver.bytesToInt(receiveData[0], receiveData[1]);
                            break;
                        case 4:
                            total_file = CHexConver.bytesToInt(receiveData);
                            break;
                    }
                }
                response.setTotalFile(total_file);

                if (null != command) {
                    // Assumes the recorded command for opcode 12 is a StartFileBrowseCmd, or the
                    // cast fails. A found command keeps its own sequence number.
                    StartFileBrowseCmd cmd = (StartFileBrowseCmd) command;
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                } else {
                    // Placeholder with an empty path that takes the reply's sequence number, so
                    // the status and response are still returned.
                    StartFileBrowseCmd cmd = new StartFileBrowseCmd(new StartFileBrowseParam(new PathData()));//fill default path
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                }
            } else if (opcode == 13) { // stop file browse
                CommonResponse response = new CommonResponse();
                response.setRawData(receiveData);
                if (null != command) {
                    StopFileBrowseCmd cmd = (StopFileBrowseCmd) command;
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                } else {
                    StopFileBrowseCmd cmd = new StopFileBrowseCmd(new StopFileBrowseParam((byte) 0xff));
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                    cmd.setStatus(packet.getStatus());
                    cmd.setResponse(response);
                    return cmd;
                }
            } else if (opcode == 31) { // delete device file
                DelDevFileCmd cmd;
                if (null != command) {
                    cmd = (DelDevFileCmd) command;
                } else {
                    cmd = new DelDevFileCmd(new DelDevFileParam(0, (byte) 0, 0, false));
                }
                // Unlike the browse branches, this one copies the packet's sequence number even
                // onto a found command. The response object is created without any payload data.
                cmd.setResponse(new DelDevFileResponse());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                return cmd;
            } else if (opcode == 34) { // device format
                DeviceFormatCmd cmd;
                if (null != command) {
                    cmd = (DeviceFormatCmd) command;
                } else {
                    cmd = new DeviceFormatCmd(new DeviceFormatCmd.Param(0));
                }
                // The format result is attached only when at least one byte arrived; with an empty
                // payload no response is set here.
                if (null != receiveData && receiveData.length > 0) {
                    cmd.setResponse(new DeviceFormatCmd.Response(receiveData[0]));
                }
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            } else if (opcode == 35) { // delete file by name
                DeleteFileByNameCmd cmd;
                if (null != command) {
                    cmd = (DeleteFileByNameCmd) command;
                } else {
                    // Placeholder with an empty file name; as with deletion by index, the response
                    // is a new object built without payload data.
                    cmd = new DeleteFileByNameCmd(new DeleteFileByNameCmd.Param(""));
                }
                cmd.setResponse(new DeleteFileByNameCmd.Response());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                return cmd;
            }
        }
        return null;
    }
}
