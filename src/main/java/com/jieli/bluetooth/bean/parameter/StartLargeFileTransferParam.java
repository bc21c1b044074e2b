/*
 * Represents the header of a large-file transfer: file size, CRC16 and file path bytes. It works
 * both ways: parseData fills the fields from received bytes, and toData writes them back out.
 * getParamData returns the same bytes as toData. parseData reads the size from bytes 0 to 3, the
 * CRC from bytes 4 and 5, and the path from every byte after that.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 设置大文件传输的头参数
 */
public class StartLargeFileTransferParam extends BaseParameter implements IDataOp {

    private byte[] filePath;
    private int fileSize;
    private short crc16;

    public StartLargeFileTransferParam(byte[] data) {
        // The path starts empty so that data with no path bytes, or data too short to parse, still
        // leaves a non-null array for toData and toString.
        filePath = new byte[]{};
        parseData(data);
    }

    public StartLargeFileTransferParam(byte[] filePath, int fileSize, short crc16) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.crc16 = crc16;
    }

    public short getCrc16() {
        return crc16;
    }

    /**
     * 获取文件路径
     *
     * @return 文件路径
     */
    public byte[] getFilePath() {
        return filePath;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小
     */
    public int getFileSize() {
        return fileSize;
    }

    @Override
    public byte[] getParamData() {
        return toData();
    }

    @Override
    public int parseData(byte[] data) {
        // Null input or input shorter than six bytes returns 0 and changes no field; through the
        // byte constructor, that leaves size and CRC at 0.
        if (null == data || data.length < 6) return 0;
        fileSize = CHexConver.bytesToInt(data, 0, 4);
        // The two-byte value is narrowed to short, so a CRC above 0x7FFF is held as a negative
        // number.
        crc16 = (short) CHexConver.bytesToInt(data, 4, 2);
        // Example: 10 bytes give a 4-byte path and a return of 10. Exactly 6 bytes keep the
        // current path and return 6.
        if (6 < data.length) {
            filePath = new byte[data.length - 6];
            System.arraycopy(data, 6, filePath, 0, filePath.length);
            return 6 + filePath.length;
        }
        return 6;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(CHexConver.intToBigBytes(fileSize));
            stream.write(CHexConver.shortToBigBytes(crc16));
            stream.write(filePath);
        } catch (IOException e) {
            // A write failure is rethrown unchecked instead of returning a partial header.
            throw new RuntimeException(e);
        }
        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "StartLargeFileTransferParam{" +
                "filePath=" + CHexConver.byte2HexStr(filePath) +
                ", fileSize=" + fileSize +
                ", crc16=" + crc16 +
                '}';
    }
}
