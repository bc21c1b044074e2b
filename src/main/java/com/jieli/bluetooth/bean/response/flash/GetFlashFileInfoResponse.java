/*
 * Decodes a file size and a checksum from an external flash reply. The constructor encodes the two
 * values into the payload, and parseData reads them back after the base class strips the result
 * byte.
 */
package com.jieli.bluetooth.bean.response.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 外置flash文件信息回复类
 */
public class GetFlashFileInfoResponse extends ExternalFlashIOCtrlResponse {
    private int fileSize;
    private short crc;

    public GetFlashFileInfoResponse() {
        this(-1, 0, (short) 0);
    }

    public GetFlashFileInfoResponse(int result, int fileSize, short crc) {
        super(result, buildResponseData(fileSize, crc));
        this.fileSize = fileSize;
        this.crc = crc;
    }

    /**
     * The short crc is widened to int here. The layout is fileSize through intToBigBytes followed
     * by crc through int2byte2, and the helpers set the byte order.
     */
    private static byte[] buildResponseData(int fileSize, int crc) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(CHexConver.intToBigBytes(fileSize));
            output.write(CHexConver.int2byte2(crc));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * 获取文件的校验和
     * @return 返回文件校验和
     */
    public short getCrc() {
        return crc;
    }

    /**
     * 获取文件大小，单位字节
     * @return 返回文件大小
     */
    public int getFileSize() {
        return fileSize;
    }

    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret <= 0) return 0;
        byte[] responseData = getResponseData();
        // Needs 4 bytes for the int and 2 for the short. A shorter payload returns 0 and keeps the
        // old fileSize and crc, although super has already replaced result and responseData.
        if (responseData.length < 6) return 0;
        // ByteBuffer reads big-endian by default, so the payload 00 00 01 00 12 34 gives fileSize
        // 256 and crc 0x1234.
        ByteBuffer buffer = ByteBuffer.wrap(responseData);
        fileSize = buffer.getInt();
        // crc is a signed short, so values above 0x7FFF read as negative. For example, FF FF gives
        // -1.
        crc = buffer.getShort();
        return ret;
    }

    @Override
    public String toString() {
        return "GetFlashFileInfoResponse{" +
                "result=" + getResult() +
                ", fileSize=" + fileSize +
                ", crc=" + crc +
                '}';
    }
}
