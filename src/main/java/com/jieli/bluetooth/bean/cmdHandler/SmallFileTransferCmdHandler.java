/*
 * Converts opcode 40 packets into SmallFileTransferCmd objects, and returns null for anything
 * else. Both directions parse the payload twice. The first pass uses the generic parameter or
 * response to read the op. The second uses the op-specific subclass for query, read, add, update
 * or delete. When the op is unknown or the specific parse returns 0 or less, the generic object
 * from the first pass is used instead. Replies are attached to the command CommandHelper finds, or
 * to a new command with a generic parameter.
 */
package com.jieli.bluetooth.bean.cmdHandler;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.param.AddSmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.DeleteSmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.QuerySmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.ReadSmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.UpdateSmallFileParam;
import com.jieli.bluetooth.bean.file.small.response.AddSmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.DeleteSmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.QuerySmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.ReadSmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.UpdateSmallFileResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.tool.CommandHelper;

/**
 * 小文件管理命令处理类
 *
 */
public class SmallFileTransferCmdHandler implements ICmdHandler {

    @Override
    public CommandBase parseDataToCmd(BluetoothDevice device, BasePacket packet) {
        if (packet == null || packet.getOpCode() != 40) {
            return null;
        }
        byte[] paramData = packet.getParamData();

        if (packet.getType() == 1) {
            SmallFileTransferCmd.Param commonParam = new SmallFileTransferCmd.Param();
            // A parseData result of 0 or less means the payload does not match even the common
            // layout. In that case the packet is dropped with null instead of becoming a command.
            if (commonParam.parseData(paramData) <= 0){ //通用参数格式
                return null;
            }
            SmallFileTransferCmd.Param param;
            switch (commonParam.getOp()) {
                case 0:{  //查询文件列表
                    param = new QuerySmallFileParam();
                } break;
                case 1:{ //读文件内容
                    param = new ReadSmallFileParam();
                } break;
                case 2:{ //增加文件
                    param = new AddSmallFileParam();
                } break;
                case 3:{ //修改文件
                    param = new UpdateSmallFileParam();
                } break;
                case 4:{  //删除文件
                    param = new DeleteSmallFileParam();
                } break;
                default: param = null;break;
            }
            // For example, op 1 with a payload that ReadSmallFileParam fails to parse keeps the
            // generic parameter. The command is still returned, with its op known.
            if (param == null || param.parseData(paramData) <= 0) {
                param = commonParam;
            }
            CommandBase<SmallFileTransferCmd.Param, SmallFileTransferCmd.Response> cmd = new SmallFileTransferCmd(param);
            cmd.setOpCodeSn(packet.getOpCodeSn());
            return cmd;
        }
        CommandBase<SmallFileTransferCmd.Param, SmallFileTransferCmd.Response> cmdSource = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
        SmallFileTransferCmd.Response commonResponse = new SmallFileTransferCmd.Response(); // 通用回应格式
        // A reply that fails the common layout also returns null, even when a matching command
        // exists.
        if (commonResponse.parseData(paramData) <= 0) {
            return null;
        }
        SmallFileTransferCmd.Response response;
        CommandBase<SmallFileTransferCmd.Param, SmallFileTransferCmd.Response> cmd;
        // The instanceof test is also false for a null lookup result. So a miss, or a command of
        // another class, leads to a new command with a generic parameter.
        if (cmdSource instanceof SmallFileTransferCmd) {
            cmd = cmdSource;
        } else {
            cmd = new SmallFileTransferCmd(new SmallFileTransferCmd.Param());
        }
        switch (commonResponse.getOp()) {
            case 0: { //查询文件列表
                SmallFileTransferCmd.Param param = cmd.getParam();
                // The query response needs the file type from the request. It is 0 whenever the
                // stored parameter is not a QuerySmallFileParam, which includes the fallback
                // command built above.
                int fileType = param instanceof QuerySmallFileParam ? ((QuerySmallFileParam) param).getFileType() : 0;
                response = new QuerySmallFileResponse(fileType);
            }
            break;
            case 1: { // 读文件内容
                response = new ReadSmallFileResponse();
            }
            break;
            case 2: { // 增加文件
                response = new AddSmallFileResponse();
            }
            break;
            case 3: { // 修改文件
                response = new UpdateSmallFileResponse();
            }
            break;
            case 4: { // 删除文件
                response = new DeleteSmallFileResponse();
            }
            break;
            default:
                response = null;
                break;
        }
        if (response == null || response.parseData(paramData) <= 0) {
            response = commonResponse;
        }
        cmd.setResponse(response)
                .setOpCodeSn(packet.getOpCodeSn())
                .setStatus(packet.getStatus());
        return cmd;
    }
}
