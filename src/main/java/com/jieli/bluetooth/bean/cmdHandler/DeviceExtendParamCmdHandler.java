/*
 * Builds DeviceExtendParamCmd objects from packets, where the first payload byte selects the
 * operation. Requests of type 1 get a file-transfer, delete or read parameter parsed from the
 * whole payload. Replies get a FileTransferResponse for byte 0 or a generic Response otherwise,
 * attached to the command from CommandHelper or to a new command built from that byte. An empty or
 * null payload logs a warning and yields null.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.DeviceExtendParamCmd;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.utils.JL_Log;

public class DeviceExtendParamCmdHandler implements ICmdHandler {
    private final String tag = getClass().getSimpleName();

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket data) {
        byte[] pl = data.getParamData();
        // Both branches read pl[0], so at least one byte is required before going further.
        if (pl == null || pl.length < 1) {
            JL_Log.w(tag, "parseDataToCmd", "payload is null.");
            return null;
        }
        if (data.getType() == 1) { // tx
            DeviceExtendParamCmd.DevParam param = null;
            // first byte selects the operation: 0 file transfer, 1 delete, 2 read
            switch (pl[0]){
                case 0:
                    param = new DeviceExtendParamCmd.FileTransferParam(pl);
                    break;
                case 1:
                    param = new DeviceExtendParamCmd.DeleteFileParam(pl);
                    break;
                case 2:
                    param = new DeviceExtendParamCmd.ReadFileParam(pl);
                    break;
            }
            // A first byte other than 0, 1 or 2 leaves param null, and the command is built with
            // that null parameter.
            DeviceExtendParamCmd cmd = new DeviceExtendParamCmd(param);
            cmd.setOpCodeSn(data.getOpCodeSn());
            return cmd;
        } else { // resp
            DeviceExtendParamCmd.Response r = null;
            CommandBase command = CommandHelper.getInstance().getCommand(device, data.getOpCode(), data.getOpCodeSn());
            if (null != command) {
                command = (DeviceExtendParamCmd) command;
            } else {
                // The placeholder parameter records only the operation byte, since there is no
                // original request to reuse.
                DeviceExtendParamCmd.Param param = new DeviceExtendParamCmd.Param(pl[0]);
                command = new DeviceExtendParamCmd(param);
            }
            // Only operation 0 is parsed into a detailed response. Other operations keep just the
            // operation byte, and the full payload is kept through setRawData.
            if (pl[0] == 0) {
                r = new DeviceExtendParamCmd.FileTransferResponse(pl);
            } else {
                r = new DeviceExtendParamCmd.Response(pl[0]);
            }
            r.setRawData(pl);
            // Status, sequence number and response are set the same way on a found command and on
            // a placeholder.
            command.setStatus(data.getStatus());
            command.setOpCodeSn(data.getOpCodeSn());
            command.setResponse(r);
            return command;
        }
    }
}
