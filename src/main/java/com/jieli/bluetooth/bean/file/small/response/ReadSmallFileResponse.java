/*
 * Carries the reply to a read, op code 1: a one-byte result, a two-byte CRC and then the data that
 * was read. Construction serializes these for the parent, and parseData splits a received frame
 * back into result, crc and fileData.
 */
package com.jieli.bluetooth.bean.file.small.response;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 读小文件命令响应
 */
public class ReadSmallFileResponse extends SmallFileTransferCmd.Response {
    private int result;
    private short crc;
    private byte[] fileData;

    public ReadSmallFileResponse() {
        this(-1, (short) 0, new byte[0]);
    }

    public ReadSmallFileResponse(int result, short crc, byte[] fileData) {
        super(1, buildResponseData(result, crc, fileData));
        this.result = result;
        this.crc = crc;
        this.fileData = fileData;
    }

    private static byte[] buildResponseData(int result, short crc, byte[] fileData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(result);
            // The CRC goes through shortToBigBytes, while parseData reads it with
            // ByteBuffer.getShort, which is big-endian.
            baos.write(CHexConver.shortToBigBytes(crc));
            baos.write(fileData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public short getCrc() {
        return crc;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0 && getOp() == 1) {
            byte[] responseData = getResponseData();
            // Three bytes cover the result and CRC, and anything beyond them is file data. A
            // shorter frame leaves all three fields as they were.
            if (responseData.length >= 3) {
                ByteBuffer buffer = ByteBuffer.wrap(responseData);
                this.result = CHexConver.byteToInt(buffer.get());
                this.crc = buffer.getShort();
                // Cleared first so a reply with no data yields an empty array instead of bytes
                // from an earlier parse.
                this.fileData = new byte[0];
                if (buffer.remaining() > 0) {
                    this.fileData = new byte[buffer.remaining()];
                    buffer.get(this.fileData);
                }
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "ReadSmallFileResponse{" +
                "result=" + result +
                ", crc=" + crc +
                ", fileData=" + fileData.length +
                '}';
    }
}
