/*
 * Response carrying a single result byte for a given opcode. The constructor stores the result as
 * the only response byte, and parseData reads it back from the first byte once the op matches.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

public class ResultResponse extends AuracastAssistantCmd.Response {
    private final int opCode;
    private int result ; // 操作结果

    public ResultResponse(int opCode) {
        // The result is -1 until parseData reads one.
        this(opCode, -1);
    }

    public ResultResponse(int opCode, int result) {
        super(opCode, new byte[]{CHexConver.intToByte(result)});
        this.opCode = opCode;
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // Frames for another opcode return 0 and keep the old result.
        if (getOp() != opCode) return 0;
        byte[] param = getResponseData();
        // 长度小于1
        if (param.length < 1) return 0;
        result = CHexConver.byteToInt(param[0]);

        return dataOffset;
    }

    @Override
    public String toString() {
        return "ResultResponse{" +
                "opCode=" + opCode +
                ", op=" + getOp() +
                ", result=" + result +
                '}';
    }
}
