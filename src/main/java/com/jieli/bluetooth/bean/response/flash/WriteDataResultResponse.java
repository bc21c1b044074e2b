/*
 * Decodes the number of bytes still to be written from the first two payload bytes of an external
 * flash write reply. The constructor encodes leftSize with int2byte2 as the payload.
 */
package com.jieli.bluetooth.bean.response.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * 向外置flash写入数据回复类
 */
public class WriteDataResultResponse extends ExternalFlashIOCtrlResponse {
    private int leftSize;

    public WriteDataResultResponse() {
        this(-1, 0);
    }

    public WriteDataResultResponse(int result, int leftSize) {
        super(result, CHexConver.int2byte2(leftSize));
        this.leftSize = leftSize;
    }

    /**
     * 获取剩余写入的数据大小，单位字节
     * @return 返回剩余写入的数据大小，单位字节
     */
    public int getLeftSize() {
        return leftSize;
    }

    @Override
    public int parseData(byte[] data) {
        int ret = super.parseData(data);
        if (ret <= 0) return 0;
        byte[] responseData = getResponseData();
        // A payload shorter than two bytes returns 0 and keeps the old leftSize, although super
        // has already updated result.
        if (responseData.length < 2) return 0;
        // getShort is signed and big-endian, so 01 00 gives 256 but 80 00 gives -32768.
        leftSize = ByteBuffer.wrap(responseData).getShort();
        return ret;
    }

    @Override
    public String toString() {
        return "WriteDataResultResponse{" +
                "result=" + getResult() +
                ", leftSize=" + leftSize +
                '}';
    }
}
