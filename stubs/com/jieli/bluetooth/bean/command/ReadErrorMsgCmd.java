// Stand-in for the JieLi SDK's ReadErrorMsgCmd (opcode 41: reads the device's error message), written from its callers.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;

public class ReadErrorMsgCmd extends CommandWithParamAndResponse<ReadErrorMsgCmd.ReadErrorMsgParam, ReadErrorMsgCmd.ReadErrorMsgResponse> {

    public ReadErrorMsgCmd(ReadErrorMsgParam param) {
        super(41, ReadErrorMsgCmd.class.getSimpleName(), param);
    }

    public static class ReadErrorMsgParam extends BaseParameter {

        public int parseData(byte[] data) {
            setParamData(data);
            return data == null ? 0 : data.length;
        }
    }

    /** The message bytes as the device sent them. */
    public static class ReadErrorMsgResponse extends CommonResponse {

        public int parseData(byte[] data) {
            setRawData(data);
            return data == null ? 0 : data.length;
        }
    }
}
