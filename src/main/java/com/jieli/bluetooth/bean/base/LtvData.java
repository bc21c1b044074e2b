/*
 * Models one length-type-value record and splits buffers into lists of them. Version 0 uses a
 * one-byte length, and any other version uses a two-byte length. In both cases the length counts
 * the one-byte type plus the payload. parseData fills len, type and data from the start of an
 * array and returns the number of bytes consumed, and toData writes the stored fields back.
 * parseLTVData walks a buffer record by record with fresh instances of one version. Version is
 * final, so the parser must be created with the version that the incoming bytes use.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LTV属性参数类
 */
public class LtvData implements IDataOp {
    /**
     * LTV版本.
     * LTV 版本为 0 时， 属性的 Len 字段为 8 位， ID 字段校验时为 8 位。
     */
    public static final int VERSION_0  = 0x00;
    /**
     * LTV 版本为 1 时， 属性的 len 字段为 16 位， ID 字段校验时为 16 位。
     */
    public static final int VERSION_1  = 0x01;

    /**
     * 版本
     */
    private final int version;
    /**
     * 长度 ： 类型字段 + 数据长度（不包含本身）
     */
    private int len;
    /**
     *类型
     */
    private int type;
    /**
     *数据
     */
    private byte[] data;

    public LtvData(){
        this(0, 0, new byte[]{});
    }

    public LtvData(int type, byte[] data){
        // The length is derived as payload size plus one for the type byte; e.g. 3 data bytes give
        // len 4, and null data gives len 1.
        this(null == data ? 1 : data.length + 1, type, data);
    }

    public LtvData(int len, int type, byte[] data){
        this(VERSION_0, len, type, data);
    }

    public LtvData(int version, int len, int type, byte[] data) {
        this.version = version;
        this.len = len;
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = 0;
        if (null == data || data.length < 1) return offset;
        // Any non-zero version is read with a 16-bit length, so it needs at least two bytes before
        // parsing starts.
        if (version != VERSION_0 && data.length < 2) return 0;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        int len;
        if (version == VERSION_0) {
            len = CHexConver.byteToInt(byteBuffer.get());
        } else {
            // ByteBuffer reads this big-endian and signed, so a length above 0x7FFF comes out
            // negative and is rejected by the check below.
            len = byteBuffer.getShort();
        }
        // A rejected length returns 0 and leaves every field unchanged. Bytes past the record are
        // ignored; e.g. in version 0, [0x02, 0x10, 0x7F, 0x99] gives len 2, type 0x10, data {7F}
        // and returns 3.
        if (len < 1 || len > byteBuffer.remaining()) return offset;
        setLen(len);
        // The type is stored as an unsigned value from 0 to 255.
        setType(CHexConver.byteToInt(byteBuffer.get()));
        byte[] ltvData = new byte[len - 1];
        byteBuffer.get(ltvData);
        setData(ltvData);
        return byteBuffer.position();
    }

    public LtvData setData(byte[] data) {
        this.data = data;
        return this;
    }

    public LtvData setLen(int len) {
        this.len = len;
        return this;
    }

    public LtvData setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            if (version == VERSION_0) {
                // The stored len is written as is, not recomputed from data, so it matches the
                // payload only if setLen is kept in step with setData. In version 0 only its low 8
                // bits survive.
                baos.write(len);
            } else {
                baos.write(CHexConver.int2byte2(len));
            }
            baos.write(type);
            // Null data writes no payload bytes but still writes the stored len.
            if (null != this.data) {
                baos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return "LtvBean{" +
                "version=" + version +
                ", len=" + len +
                ", type=" + type +
                ", data=" + CHexConver.byte2HexStr(data) +
                '}';
    }

    /**
     * 解析LTV数组
     *
     * @param data 待解析的LTV数组
     * @return LtvData对象数组
     */
    public static List<LtvData> parseLTVData(byte[] data){
        return parseLTVData(VERSION_0, data);
    }

    /**
     * 解析LTV数组
     *
     * @param version LTV版本
     * @param data 待解析的LTV数组
     * @return LtvData对象数组
     */
    public static List<LtvData> parseLTVData(int version, byte[] data) {
        // Input that is null or shorter than two bytes yields a new empty list.
        if (null != data && data.length > 1) {
            List<LtvData> ltvDataList = new ArrayList<>();
            int offset = 0;
            while (offset < data.length) {
                LtvData ltvData = new LtvData(version);
                // Each pass parses a copy of the remaining tail. The loop stops at the first
                // record that fails, keeping the earlier ones; e.g. version 0 [02 01 AA 01 02]
                // gives type 1 with {AA}, then type 2 with no data.
                int readLen = ltvData.parseData(Arrays.copyOfRange(data, offset, data.length));
                if (readLen <= 0) break;
                offset += readLen;
                ltvDataList.add(ltvData);
            }
            return ltvDataList;
        }
        return new ArrayList<>();
    }

    /**
     * @param version LTV版本
     */
    public LtvData(int version){
        // Used by parseLTVData; it starts with len 0, type 0 and an empty payload until parseData
        // fills them.
        this(version, 0, 0, new byte[]{});
    }

}
