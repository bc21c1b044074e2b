/*
 * Builds and parses the op-1 external-flash read request for a block given by a start offset and a
 * size. The two-argument constructor sets flag 1. The no-argument one uses flag 0 but still builds
 * a payload from a zero offset and size, whereas the create and delete params send no payload for
 * flag 0.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 获取数据参数
 */
public class ReadDataParam extends ExternalFlashIOCtrlParam {
    //获取的数据地址
    private int offset;
    //读取的大小
    private int size;

    public ReadDataParam() {
        this(0, 0, 0);
    }

    public ReadDataParam(int offset, int size) {
        this(1, offset, size);
    }

    public ReadDataParam(int flag, int offset, int size) {
        super(1, flag, buildPayload(offset, size));
        this.offset = offset;
        this.size = size;
    }

    /**
     * The offset is written through intToBigBytes and the size through int2byte2. parseData
     * expects them as a four-byte big-endian offset followed by a two-byte size.
     */
    private static byte[] buildPayload(int offset, int size) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(CHexConver.intToBigBytes(offset));
            stream.write(CHexConver.int2byte2(size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 1) return 0;
        byte[] payload = getPayload();
        // Fewer than six payload bytes cannot hold both the offset and the size, so 0 is returned.
        if (payload.length < 6) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        offset = buffer.getInt();
        // getShort sign-extends, so sizes above 32767 come back negative; for example, 0x8000
        // reads as -32768.
        size = buffer.getShort();
        return result;
    }

    @Override
    public String toString() {
        return "ReadDataParam{" +
                "flag=" + getFlag() +
                ", offset=" + offset +
                ", size=" + size +
                '}';
    }
}
