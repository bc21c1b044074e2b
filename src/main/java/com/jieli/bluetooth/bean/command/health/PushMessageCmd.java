/*
 * Wraps a BaseInfo message as the payload of command 161 and defines the reply it expects. Param
 * serializes the message through BaseInfo.toData, so the bytes sent are the header and body that
 * message already built. Response decodes a two-byte reply into type and reason, and can encode
 * those two values back into the same layout.
 */
package com.jieli.bluetooth.bean.command.health;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.health.message.BaseInfo;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;

/**
 * 向设备推送消息内容命令
 */
public class PushMessageCmd extends CommandWithParamAndResponse<PushMessageCmd.Param, PushMessageCmd.Response> {

    public PushMessageCmd(Param param) {
        // Command code 161, labelled with this class's simple name.
        super(161, PushMessageCmd.class.getSimpleName(), param);
    }

    public static class Param extends BaseParameter {

        private final BaseInfo message;

        public Param(BaseInfo message) {
            this.message = message;
        }

        public BaseInfo getMessage() {
            return message;
        }

        @Override
        public byte[] getParamData() {
            // A Param built with a null message yields an empty payload instead of failing.
            if (message == null) return new byte[0];
            return message.toData();
        }

        @Override
        public String toString() {
            return "Param{" +
                    "message=" + message +
                    '}';
        }
    }

    public static class Response extends CommonResponse implements IDataOp {

        public int reason;
        public int type;

        /**
         * parseData runs before setRawData, so the fields stay 0 when the data is null, empty or
         * one byte long, while the raw bytes are kept in every case.
         */
        public Response(byte[] data) {
            parseData(data);
            setRawData(data);
        }

        public Response(int type, int reason) {
            this.reason = reason;
            this.type = type;
        }

        public int getReason() {
            return reason;
        }

        public int getType() {
            return type;
        }

        @Override
        public int parseData(byte[] data) {
            if (null == data || data.length == 0) return 0;
            // Returns 0 for no data and -1 for a single byte; otherwise it reads exactly two bytes
            // and ignores any extra ones.
            if (data.length < 2) return -1;
            type = CHexConver.byteToInt(data[0]);
            reason = CHexConver.byteToInt(data[1]);
            return 2;
        }

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so type 1 and reason 0
            // encode as {0x01, 0x00}, the layout parseData reads.
            baos.write(type);
            baos.write(reason);
            return baos.toByteArray();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "reason=" + reason +
                    ", type=" + type +
                    '}';
        }
    }
}
