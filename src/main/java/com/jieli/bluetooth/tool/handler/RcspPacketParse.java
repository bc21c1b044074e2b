/*
 * Splits a byte stream into RCSP packets and parses each into a BasePacket. findPacketData merges
 * new data with any tail saved from an earlier call, then repeatedly calls findHeaderIndex to
 * locate a complete frame. A frame is the 3-byte header, a flag byte, an opcode, a 2-byte length,
 * the parameters and a 0xef end byte. Incomplete frames at the end are saved in buffer for the
 * next call, so one instance must be used for one stream at a time.
 */
package com.jieli.bluetooth.tool.handler;

import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rcsp报文解析类
 */
public class RcspPacketParse {
    public final String TAG = RcspPacketParse.class.getSimpleName();
    /**
     * Frame start marker matched byte for byte by findHeaderIndex.
     */
    public final byte[] header;

    /**
     * Holds an unfinished frame tail between calls; mergeWithBuffer prepends it and then clears
     * it.
     */
    public final ByteArrayOutputStream buffer;

    public RcspPacketParse() {
        this.buffer = new ByteArrayOutputStream();
        header = new byte[]{(byte) 0xfe, (byte) 0xdc, (byte) 0xba};
    }

    /**
     * 消息解析
     *
     * @param mtu  传输mtu
     * @param data 接收到的数据
     * @return 解析的命令的数组
     */
    public ArrayList<BasePacket> findPacketData(int mtu, byte[] data) {
        // A zero MTU or empty input returns null rather than an empty list.
        if (mtu == 0 || data == null || data.length == 0) return null;

        ArrayList<BasePacket> _commandList = new ArrayList<>();
        byte[] _data = mergeWithBuffer(data);
        int index = 0;
        int length = _data.length;
        while (index < length) {
            index = findHeaderIndex(_data, index, mtu);
            // findHeaderIndex returns -1 when no complete frame remains, and a real hit is always
            // at least header.length, so this test stops the loop.
            if (index < header.length) {
                JL_Log.i(TAG, "findPacketData", "No header data found");
                break;
            }
            // index points just past the header, so the flag and opcode come first and the
            // parameter length sits at index+2.
            int packetParamLen = CHexConver.bytesToInt(_data, index + 2, 2);
            // Example: a parameter length of 3 gives packetSize 7 (flag, opcode, two length bytes
            // and three parameter bytes).
            int packetSize = 4 + packetParamLen;
            byte[] packetData = new byte[packetSize];
            System.arraycopy(_data, index, packetData, 0, packetSize);
            BasePacket basePacket = parsePacket(packetData);
            if (basePacket != null) {
                _commandList.add(basePacket);
            }
            // The extra 1 skips the 0xef end byte.
            index += packetSize + 1;
        }
        return _commandList;
    }

    /**
     * 搜索rcsp头
     *
     * @param data        待查询数据
     * @param offset      起始偏移
     * @param maxPackSize 最大数据包长度
     * @return 头标识之后的数据索引
     */
    public final int findHeaderIndex(byte[] data, int offset, int maxPackSize) {
        int index = -1;
        int len = data.length;
        int keyFiLen, headLen = header.length, refLen;
        byte[] temp;
        // Bytes before a header are dropped; only a frame tail from a header onward is kept in the
        // buffer.
        for (int i = offset; i < len; i++) {
            if (data[i] != header[0]) continue;
            keyFiLen = len - i;
            if (keyFiLen < headLen) {
                saveToBuffer(data, i, keyFiLen);
                break;
            }
            temp = new byte[headLen];
            System.arraycopy(data, i, temp, 0, headLen);
            if (!Arrays.equals(temp, header)) continue;
            refLen = 4 + headLen; // 头、操作码及数据长度
            // Seven bytes (header, flag, opcode, length) are needed before the length can be read.
            if (keyFiLen <= refLen) {
                saveToBuffer(data, i, keyFiLen);
                break;
            }

            temp = new byte[2];//获取数据长度
            System.arraycopy(data, i + headLen + 2, temp, 0, temp.length);
            int dataLen = CHexConver.bytesToInt(temp[0], temp[1]);

            // Eight framing bytes are subtracted from the MTU. An oversized frame is skipped past
            // its header and the scan goes on.
            if (dataLen > maxPackSize - 8) {//大于MTU限制，丢弃
                JL_Log.w(TAG, "findPacketData", CommonUtil.formatString(
                        "data length[%d] over mtu[%d], cast away", dataLen, maxPackSize));
                i = i + headLen - 1;
                continue;
            }

            refLen = refLen + dataLen;
            if (keyFiLen <= refLen) {//比较一下长度，看是否有一个完整的包
                saveToBuffer(data, i, keyFiLen);
                break;
            } else {
                // For dataLen 2, refLen is 9, the end byte is at i+9 and the whole frame is 10
                // bytes; keyFiLen must be at least 10.
                if (data[i + 4 + refLen - 4] == (byte) 0xef) { // 比较结尾标识
                    index = i + headLen; // 找到结尾时才返回有效值
                    break;
                }
            }
            // A header whose end byte does not match is skipped and scanning resumes after it.
            i = i + headLen - 1;
        }
        return index;
    }

    public final void saveToBuffer(byte[] _buffer, int start, int len) {
        try {
            if (_buffer == null || _buffer.length <= 0) return;
            if (start < 0 || len <= 0) return;
            // A range that would run past the array is ignored without writing anything.
            if ((start + len) <= _buffer.length) {
                buffer.write(Arrays.copyOfRange(_buffer, start, start + len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final byte[] mergeWithBuffer(byte[] srcBuf) {
        int srcLen = srcBuf.length;
        byte[] buf = buffer.toByteArray();
        int bufLen = buf.length;
        byte[] rawData;
        if (bufLen > 0) {
            rawData = new byte[srcLen + bufLen];
            System.arraycopy(buf, 0, rawData, 0, bufLen);
            System.arraycopy(srcBuf, 0, rawData, bufLen, srcLen);
            buffer.reset();
        } else {
            // The clone keeps later changes to the working array from touching the caller's array.
            rawData = srcBuf.clone();
        }
        return rawData;
    }

    /**
     * 释放
     */
    public void release() {
        buffer.reset();
    }

    /**
     * 解析rcsp命令的包
     *
     * @param packetData rcsp命令的包数据
     * @return BasePacket
     */
    public final BasePacket parsePacket(byte[] packetData) {
        if (packetData == null || packetData.length < 4) return null;

        // Two flag bits from the first byte give the packet type and whether a response is
        // expected.
        byte[] boolArr = CHexConver.getBooleanArrayBig(packetData[0]);
        int opCode = CHexConver.byteToInt(packetData[1]);
        int paramLen = CHexConver.bytesToInt(packetData, 2, 2);
        BasePacket basePacket = new BasePacket();
        int hasResponse, type, offset;

        type = CHexConver.byteToInt(boolArr[7]);
        hasResponse = CHexConver.byteToInt(boolArr[6]);
        basePacket.setType(type);
        basePacket.setHasResponse(hasResponse);
        basePacket.setOpCode(opCode);
        basePacket.setParamLen(paramLen);
        if (paramLen > 0) {
            offset = 4;
            // Minimum parameter bytes: a status byte for replies (type 0), one sn byte, and one
            // extra byte for opCode 0x01. For example, a type 0 packet with opCode 0x01 needs 3.
            int headerLen = (type == 0 ? 1 : 0) + 1 + (opCode == 0x01 ? 1 : 0);
            if (paramLen < headerLen || packetData.length < offset + paramLen) {
                JL_Log.w(TAG, "parsePacket", CommonUtil.formatString(
                        "param length[%d] is invalid, packet length[%d]", paramLen, packetData.length));
                return null;
            }
            if (type == 0) {//响应包，含有状态位
                basePacket.setStatus(CHexConver.byteToInt(packetData[offset]));
                offset += 1;
            }
            basePacket.setOpCodeSn(CHexConver.byteToInt(packetData[offset]));
            offset += 1;
            if (opCode == 0x01) {
                basePacket.setXmOpCode(CHexConver.byteToInt(packetData[offset]));
                offset += 1;
            }
            // The data length is the parameter length minus the bytes already consumed; for
            // example, paramLen 5 with offset 7 leaves 2 bytes.
            int dataLen = paramLen - (offset - 4);
            byte[] paramData = new byte[dataLen];
            System.arraycopy(packetData, offset, paramData, 0, paramData.length);
            basePacket.setParamData(paramData);
        }
        return basePacket;
    }
}
