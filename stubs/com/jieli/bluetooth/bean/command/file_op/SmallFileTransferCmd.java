// Stand-in for the JieLi SDK's SmallFileTransferCmd (opcode 40: small file list, read, add, update, delete), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.file.small.param.DeleteSmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.QuerySmallFileParam;
import com.jieli.bluetooth.bean.file.small.param.ReadSmallFileParam;
import com.jieli.bluetooth.interfaces.IDataOp;

/**
 * Param and Response are [op][payload]; op 0 queries, 1 reads, 2 adds, 3 updates, 4 deletes.
 */
public class SmallFileTransferCmd extends CommandWithParamAndResponse<SmallFileTransferCmd.Param, SmallFileTransferCmd.Response> {

    public SmallFileTransferCmd(Param param) {
        super(40, SmallFileTransferCmd.class.getSimpleName(), param);
    }

    public static SmallFileTransferCmd buildQueryFileCmd(int fileType) {
        return new SmallFileTransferCmd(new QuerySmallFileParam(fileType));
    }

    public static SmallFileTransferCmd buildReadFileCmd(ReadSmallFileParam param) {
        return new SmallFileTransferCmd(param);
    }

    public static SmallFileTransferCmd buildDeleteFileCmd(int fileType, int fileId) {
        return new SmallFileTransferCmd(new DeleteSmallFileParam(fileType, fileId));
    }

    private static byte[] join(int op, byte[] payload) {
        byte[] data = new byte[1 + (payload == null ? 0 : payload.length)];
        data[0] = (byte) op;
        if (payload != null) System.arraycopy(payload, 0, data, 1, payload.length);
        return data;
    }

    public static class Param extends BaseParameter implements IDataOp {
        private int op;
        private byte[] payload;

        public Param() {
            this(0, new byte[0]);
        }

        public Param(int op, byte[] payload) {
            this.op = op;
            this.payload = payload == null ? new byte[0] : payload;
        }

        public int getOp() {
            return op;
        }

        public byte[] getPayload() {
            return payload;
        }

        @Override
        public byte[] getParamData() {
            return toData();
        }

        @Override
        public int parseData(byte[] data) {
            if (data == null || data.length == 0) return 0;
            op = data[0] & 0xFF;
            payload = new byte[data.length - 1];
            System.arraycopy(data, 1, payload, 0, payload.length);
            return data.length;
        }

        @Override
        public byte[] toData() {
            return join(op, payload);
        }
    }

    public static class Response extends CommonResponse implements IDataOp {
        private int op;
        private byte[] responseData;

        public Response() {
            this(0, new byte[0]);
        }

        public Response(int op, byte[] responseData) {
            this.op = op;
            this.responseData = responseData == null ? new byte[0] : responseData;
        }

        public int getOp() {
            return op;
        }

        public byte[] getResponseData() {
            return responseData;
        }

        @Override
        public int parseData(byte[] data) {
            if (data == null || data.length == 0) return 0;
            setRawData(data);
            op = data[0] & 0xFF;
            responseData = new byte[data.length - 1];
            System.arraycopy(data, 1, responseData, 0, responseData.length);
            return data.length;
        }

        @Override
        public byte[] toData() {
            return join(op, responseData);
        }
    }
}
