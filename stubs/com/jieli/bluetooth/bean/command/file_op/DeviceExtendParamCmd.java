// Stand-in for the JieLi SDK's DeviceExtendParamCmd (extended file operations pushed by the device), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * The first payload byte is the operation: 0 file transfer, 1 delete, 2 read. The opcode is not
 * known from the callers; OPCODE stands in for it.
 */
public class DeviceExtendParamCmd extends CommandBase<DeviceExtendParamCmd.Param, DeviceExtendParamCmd.Response> {
    public static final int OPCODE = 39;

    public DeviceExtendParamCmd(Param param) {
        super(OPCODE, DeviceExtendParamCmd.class.getSimpleName(), 2);
        setParam(param);
    }

    public static class Param extends BaseParameter {
        private final int op;

        public Param(int op) {
            this.op = op;
            setParamData(new byte[]{(byte) op});
        }

        public int getOp() {
            return op;
        }
    }

    /** A parameter the device sent: the whole payload, operation byte first. */
    public static class DevParam extends Param {

        public DevParam(byte[] payload) {
            super(payload == null || payload.length == 0 ? 0 : payload[0]);
            setParamData(payload);
        }
    }

    public static class FileTransferParam extends DevParam {

        public FileTransferParam(byte[] payload) {
            super(payload);
        }
    }

    public static class DeleteFileParam extends DevParam {

        public DeleteFileParam(byte[] payload) {
            super(payload);
        }
    }

    public static class ReadFileParam extends DevParam {

        public ReadFileParam(byte[] payload) {
            super(payload);
        }
    }

    public static class Response extends CommonResponse {
        private final int op;

        public Response(int op) {
            this.op = op;
        }

        public int getOp() {
            return op;
        }
    }

    public static class FileTransferResponse extends Response {

        public FileTransferResponse(byte[] payload) {
            super(payload == null || payload.length == 0 ? 0 : payload[0]);
            setRawData(payload);
        }
    }
}
