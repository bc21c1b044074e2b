/*
 * Holds one length-prefixed attribute: a one-byte length, a one-byte type, then the payload, where
 * the length counts the type byte plus the payload. parseData reads that layout from the front of
 * an array and returns how many bytes it consumed, toData writes it back, and getData simply
 * returns toData.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 属性参数类
 */
public class AttrBean implements IDataOp {
    private byte type;
    private byte[] attrData;

    public byte[] getAttrData() {
        return attrData;
    }

    public byte[] getData() {
        return toData();
    }

    public byte getType() {
        return type;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = 0;
        if (data == null || data.length < 1) return offset;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        int len = CHexConver.byteToInt(byteBuffer.get());
        // The length must cover at least the type byte and fit in the bytes that follow, or 0 is
        // returned with fields unchanged; e.g. [0x03, 0x05, 0xAA, 0xBB] gives type 5, attrData
        // {AA, BB} and returns 4.
        if (len < 1 || len > byteBuffer.remaining()) return offset;
        setType(byteBuffer.get());
        byte[] attrData = new byte[len - 1];
        byteBuffer.get(attrData);
        setAttrData(attrData);
        return byteBuffer.position();
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int dataLen = (null == attrData) ? 0 : attrData.length;
        try {
            // The length byte keeps only the low 8 bits of dataLen + 1; with attrData null the
            // output is just [0x01, type].
            baos.write(dataLen + 1);
            baos.write(type);
            if (dataLen > 0) {
                baos.write(attrData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return "AttrBean{" +
                "type=" + type +
                ", attrData=" + CHexConver.byte2HexStr(attrData) +
                '}';
    }
}
