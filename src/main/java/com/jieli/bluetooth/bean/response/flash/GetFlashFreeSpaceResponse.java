/*
 * Decodes the free space, in KB, from the first four payload bytes of an external flash reply, and
 * converts it to bytes on request.
 */
package com.jieli.bluetooth.bean.response.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * 外置flash空间信息回复类
 */
public class GetFlashFreeSpaceResponse extends ExternalFlashIOCtrlResponse {
    private int freeSpace;

    public GetFlashFreeSpaceResponse() {
        this(-1, 0);
    }

    public GetFlashFreeSpaceResponse(int result, int freeSpace) {
        super(result, CHexConver.intToBigBytes(freeSpace));
        this.freeSpace = freeSpace;
    }

    /**
     * 获取空闲空间，单位KB
     * @return 返回空闲空间，单位KB
     */
    public int getFreeSpace() {
        return freeSpace;
    }

    /**
     * 获取磁盘空闲空闲，单位字节
     * @return 返回磁盘空闲空间，单位字节
     */
    public long getRealFreeSpace() {
        // The multiplication is done in long, so large values do not overflow int. For example,
        // 3,000,000 KB gives 3,072,000,000 bytes.
        return freeSpace * 1024L;
    }

    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret <= 0) return 0;
        byte[] responseData = getResponseData();
        if (responseData.length < 4) return 0;
        // Reads big-endian, so 00 00 04 00 gives 1024 KB. Any payload bytes after the first four
        // are ignored.
        freeSpace = ByteBuffer.wrap(responseData).getInt();
        return ret;
    }

    @Override
    public String toString() {
        return "GetFlashFreeSpaceResponse{" +
                "result=" + getResult() +
                ", freeSpace=" + freeSpace +
                '}';
    }
}
