/*
 * Builds and parses the op-4 external-flash command that erases a range given by a start offset
 * and a length. The flag is always 0 when the command is built here. parseData reads the payload
 * back as a four-byte big-endian offset followed by a two-byte length.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 清除数据参数
 */
public class EraseDataParam extends ExternalFlashIOCtrlParam {
    //清楚的起始地址
    private int offset;
    //清除的数据长度
    private int clusterSize;

    public EraseDataParam() {
        this(0, 0);
    }

    public EraseDataParam(int offset, int clusterSize) {
        super(4, 0, buildPayload(offset, clusterSize));
        this.offset = offset;
        this.clusterSize = clusterSize;
    }

    private static byte[] buildPayload(int offset, int size) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The offset is written first through intToBigBytes, then the length through
            // int2byte2.
            stream.write(CHexConver.intToBigBytes(offset));
            stream.write(CHexConver.int2byte2(size));
        } catch (IOException e) {
        }
        return stream.toByteArray();
    }

    public int getClusterSize() {
        return clusterSize;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        // The base result is not checked before this point; only the op and the payload length
        // decide between 0 and that result.
        if (getOp() != 4) return 0;
        byte[] payload = getPayload();
        // Fewer than six bytes cannot hold both the offset and the length, so 0 is returned and
        // the fields are left alone.
        if (payload.length < 6) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        offset = buffer.getInt();
        // getShort sign-extends, so a length field of 0xFFFF is read as -1 rather than 65535.
        clusterSize = buffer.getShort();
        return result;
    }

    @Override
    public String toString() {
        return "EraseDataParam{" +
                "offset=" + offset +
                ", clusterSize=" + clusterSize +
                '}';
    }
}
