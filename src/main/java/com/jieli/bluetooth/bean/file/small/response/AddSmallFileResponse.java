/*
 * Holds the device's answer to an add, op code 2: a one-byte result followed by the two-byte id of
 * the added file. The constructor serializes these for the parent, and parseData reads them back
 * from a received frame.
 */
package com.jieli.bluetooth.bean.file.small.response;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 添加小文件命令响应
 */
public class AddSmallFileResponse extends SmallFileTransferCmd.Response {
    private int result;
    private int fileId;

    public AddSmallFileResponse() {
        // The default result of -1 is written as the single byte 0xFF, because write(int) keeps
        // only the low 8 bits.
        this(-1, 0);
    }

    public AddSmallFileResponse(int result, int fileId) {
        super(2, buildResponseData(result, fileId));
        this.result = result;
        this.fileId = fileId;
    }

    private static byte[] buildResponseData(int result, int fileId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(result);
            baos.write(CHexConver.int2byte2(fileId));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public int getFileId() {
        return fileId;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        // Unlike the parameter classes, a mismatched op is not turned into 0. The parent's offset
        // is returned and the fields stay as they were, as they also do when fewer than 3 bytes
        // arrive.
        if (offset > 0 && getOp() == 2) {
            byte[] responseData = getResponseData();
            if (responseData.length >= 3) {
                ByteBuffer buffer = ByteBuffer.wrap(responseData);
                this.result = CHexConver.byteToInt(buffer.get());
                this.fileId = buffer.getShort();
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "AddSmallFileResponse{" +
                "result=" + result +
                ", fileId=" + fileId +
                '}';
    }
}
