/*
 * Converts a tone block header and its list of tone records to and from bytes. parseData reads the
 * fixed header and the length-prefixed file name, then parses the remaining bytes as back-to-back
 * ToneInfo records until one fails or the bytes run out. toData writes the same layout back.
 */
package com.jieli.bluetooth.bean.tone;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ToneBlockInfo implements IDataOp {

    private int version;
    private int blockSize;
    private int maxNum;
    private String fileName;
    private List<ToneInfo> tones;

    public ToneBlockInfo() {

    }

    public int getBlockSize() {
        return blockSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public List<ToneInfo> getTones() {
        return tones;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int parseData(byte[] data) {
        // tones is replaced with an empty list up front, so rejected input (null or under 7 bytes)
        // still leaves an empty list and returns 0.
        tones = new ArrayList<>();
        if (data == null || data.length < 7) {
            return 0;
        }
        // Layout: byte 0 is the version, bytes 1 to 4 the block size, byte 5 maxNum, byte 6 the
        // name length, then the name, then tone records. Example: with a name length of 3, the
        // name is bytes 7 to 9 and tones start at 10.
        version = CHexConver.byteToInt(data[0]);
        blockSize = CHexConver.bytesToInt(data, 1, 4);
        maxNum = CHexConver.byteToInt(data[5]);
        int fileNameLen = CHexConver.byteToInt(data[6]);
        int offset = 7;
        int limit = fileNameLen + offset;
        // If the declared name runs past the end, fileName stays unset and offset stays at 7, so
        // the following bytes are parsed as tones.
        if (limit <= data.length) {
            try {
                fileName = new String(data, offset, fileNameLen).trim();
                offset = limit;
            } catch (Exception e) {
                e.printStackTrace();
                return offset;
            }
        }
        if (offset < data.length) {
            int length = data.length - offset;
            byte[] bytes = new byte[length];
            System.arraycopy(data, offset, bytes, 0, length);
            // offset moves past the whole remainder before the tones are parsed, so the return
            // value counts every byte even when a record stops the loop early.
            offset += length;
            tones.clear();
            int innerOffset = 0;
            do {
                length = bytes.length - innerOffset;
                byte[] buf = new byte[length];
                System.arraycopy(bytes, innerOffset, buf, 0, length);
                ToneInfo toneInfo = new ToneInfo();
                // Each ToneInfo returns the number of bytes it consumed; 0 (fewer than 11 bytes
                // left) ends parsing with the tones read so far.
                int tmp = toneInfo.parseData(buf);
                if (tmp <= 0) {
                    return offset;
                } else {
                    tones.add(toneInfo);
                }
                innerOffset += tmp;
            } while (innerOffset < bytes.length);
        }
        return offset;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, which matches the
            // single-byte reads in parseData.
            outputStream.write(version);
            outputStream.write(CHexConver.intToBigBytes(blockSize));
            outputStream.write(maxNum);
            int len = fileName == null ? 0 : fileName.getBytes().length;
            outputStream.write(len);
            if (len > 0) outputStream.write(fileName.getBytes());
            if (tones != null) {
                for (ToneInfo toneInfo : tones) {
                    outputStream.write(toneInfo.toData());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    public ToneBlockInfo(int version, int blockSize, int maxNum, String fileName, List<ToneInfo> tones) {
        this.version = version;
        this.blockSize = blockSize;
        this.maxNum = maxNum;
        this.fileName = fileName;
        this.tones = tones;
    }

}
