/*
 * Holds the single result byte returned for a delete, op code 4, and reads it back from a received
 * frame.
 */
package com.jieli.bluetooth.bean.file.small.response;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 删除小文件命令响应
 */
public class DeleteSmallFileResponse extends SmallFileTransferCmd.Response {
    private int result;

    public DeleteSmallFileResponse() {
        this(-1);
    }

    public DeleteSmallFileResponse(int result) {
        super(4, new byte[]{CHexConver.intToByte(result)});
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        // A frame for another op, or one with no response bytes, leaves result unchanged while the
        // parent's offset is still returned.
        if (offset > 0 && getOp() == 4) {
            byte[] responseData = getResponseData();
            if (responseData.length >= 1) {
                this.result = CHexConver.byteToInt(responseData[0]);
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "DeleteSmallFileResponse{" +
                "result=" + result +
                '}';
    }
}
