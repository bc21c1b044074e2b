// Stand-in for the JieLi SDK's ReadFileFromDeviceCmd (reads a file from the device), written from its callers.
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * Ops 0 to 2 start a read and are answered with the total size; 0x80 stops and 0x81 cancels. The
 * opcode is not known from the callers; OPCODE stands in for it.
 */
public class ReadFileFromDeviceCmd extends CommandBase<ReadFileFromDeviceCmd.Param, ReadFileFromDeviceCmd.Response> {
    public static final int OPCODE = 42;

    public ReadFileFromDeviceCmd(Param param) {
        super(OPCODE, ReadFileFromDeviceCmd.class.getSimpleName(), 2);
        setParam(param);
    }

    public static class Param extends BaseParameter {
        public final byte op;

        public Param(byte op) {
            this(op, new byte[0]);
        }

        public Param(byte op, byte[] payload) {
            this.op = op;
            byte[] data = new byte[1 + (payload == null ? 0 : payload.length)];
            data[0] = op;
            if (payload != null) System.arraycopy(payload, 0, data, 1, payload.length);
            setParamData(data);
        }
    }

    public static class StopParam extends Param {

        public StopParam(byte reason) {
            super((byte) 0x80, new byte[]{reason});
        }
    }

    public static class CancelParam extends Param {

        public CancelParam(byte reason) {
            super((byte) 0x81, new byte[]{reason});
        }
    }

    public static class Response extends CommonResponse {
    }

    public static class StartResponse extends Response {
        private final int totalSize;

        public StartResponse(int totalSize) {
            this.totalSize = totalSize;
        }

        public int getTotalSize() {
            return totalSize;
        }
    }
}
