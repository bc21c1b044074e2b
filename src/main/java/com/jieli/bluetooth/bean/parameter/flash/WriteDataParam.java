/*
 * Builds and parses the op-0 external-flash write request: a start offset followed by the raw
 * bytes to store there. The two-argument constructor sets flag 1. parseData rebuilds the offset
 * and data from a received frame after the base has split off op and flag.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 写入数据参数
 */
public class WriteDataParam extends ExternalFlashIOCtrlParam {
    //写入数据地址
    private int offset;
    //写入的数据
    private byte[] data;

    public WriteDataParam() {
        this(0, 0, new byte[0]);
    }

    public WriteDataParam(int offset, byte[] data) {
        this(1, offset, data);
    }

    public WriteDataParam(int flag, int offset, byte[] data) {
        // The data bytes are copied into the payload, but the field keeps the caller's array.
        // Later changes to that array show up in getData but not in the bytes sent.
        super(0, flag, buildPayload(offset, data));
        this.offset = offset;
        this.data = data;
    }

    /**
     * The payload is the offset from intToBigBytes followed directly by the data, with no length
     * prefix, so the frame length implies the data length. For example, three data bytes make the
     * payload three bytes longer than the offset part.
     */
    private static byte[] buildPayload(int offset, byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(CHexConver.intToBigBytes(offset));
            stream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result > 0) {
            if (getOp() != 0) return 0;
            byte[] payload = getPayload();
            // The offset needs four bytes, so a shorter payload returns 0 without touching offset
            // or data.
            if (payload.length < 4) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            offset = buffer.getInt();
            // The parameter named data shadows the field, hence this.data. Everything after the
            // offset becomes the data, which may be empty.
            this.data = new byte[buffer.remaining()];
            if (buffer.remaining() > 0) {
                buffer.get(this.data);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "WriteDataParam{" +
                "flag=" + getFlag() +
                ", offset=" + offset +
                ", data=" + data.length +
                '}';
    }
}
