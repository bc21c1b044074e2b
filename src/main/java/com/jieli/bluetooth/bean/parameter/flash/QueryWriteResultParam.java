/*
 * Builds and parses the op-8 external-flash query for a write result, carrying a 16-bit CRC in the
 * payload.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * 查询写入数据结果
 */
public class QueryWriteResultParam extends ExternalFlashIOCtrlParam {

    private short crc;

    public QueryWriteResultParam() {
        this(0, (short) 0);
    }

    public QueryWriteResultParam(int flag, short crc) {
        // The CRC is encoded through shortToBigBytes and read back in parseData as a big-endian
        // short.
        super(8, flag, CHexConver.shortToBigBytes(crc));
        this.crc = crc;
    }

    public short getCrc() {
        return crc;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 8) return 0;
        byte[] payload = getPayload();
        // A payload shorter than two bytes still counts as success and leaves the previous crc in
        // place.
        if (payload.length < 2) return result;
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        crc = buffer.getShort();
        return result;
    }

    @Override
    public String toString() {
        return "QueryWriteResultParam{" +
                "flag=" + getFlag() +
                ", crc=" + crc +
                '}';
    }
}
