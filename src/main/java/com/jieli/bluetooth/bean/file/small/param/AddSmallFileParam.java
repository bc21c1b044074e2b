/*
 * Builds and parses the parameter block of the small-file add operation, op code 2 of
 * SmallFileTransferCmd. Each constructor packs the fields through buildPayload and hands the bytes
 * to the parent; parseData does the reverse and fills the fields from a received frame. The
 * payload is a one-byte type, then a two-byte offset, size and CRC, then the raw file bytes.
 */
package com.jieli.bluetooth.bean.file.small.param;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 添加小文件命令参数
 */
public class AddSmallFileParam extends SmallFileTransferCmd.Param {
    private int fileType; //byte
    private int offset; //short
    private int fileSize; //short
    private short crc;
    private byte[] fileData;

    public AddSmallFileParam() {
        this(0, 0, 0, (short) 0, new byte[0]);
    }

    public AddSmallFileParam(int fileType, byte[] fileData) {
        // Sends the whole file as one block: offset 0, size equal to the data length, and a CRC16
        // seeded with 0 over all of fileData.
        this(fileType, 0, fileData.length, CryptoUtil.CRC16(fileData, (short) 0), fileData);
    }

    public AddSmallFileParam(int fileType, int offset, int fileSize, short crc, byte[] fileData) {
        super(2, buildPayload(fileType, offset, fileSize, crc, fileData));
        this.fileType = fileType;
        this.offset = offset;
        this.fileSize = fileSize;
        this.crc = crc;
        this.fileData = fileData;
    }

    private static byte[] buildPayload(int fileType, int offset, int fileSize, short crc, byte[] fileData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // write(int) keeps only the low 8 bits, so a type of 0x102 goes out as 0x02.
            baos.write(fileType);
            baos.write(CHexConver.int2byte2(offset));
            baos.write(CHexConver.int2byte2(fileSize));
            baos.write(CHexConver.int2byte2(crc));
            baos.write(fileData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public short getCrc() {
        return crc;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // A frame for another op returns 0, so callers treat it as not parsed.
            if (getOp() != 2) return 0;
            byte[] payload = getPayload();
            // Seven bytes cover the header. A shorter payload keeps the earlier field values but
            // still returns the parent's offset.
            if (payload.length >= 7) {
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                this.fileType = (int) CHexConver.byteToInt(buffer.get());
                // ByteBuffer reads big-endian signed shorts, so the bytes 0x80 0x00 give -32768.
                this.offset = buffer.getShort();
                this.fileSize = buffer.getShort();
                this.crc = buffer.getShort();
                if (buffer.remaining() > 0) {
                    this.fileData = new byte[buffer.remaining()];
                    buffer.get(fileData);
                } else {
                    this.fileData = new byte[0];
                }
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "AddSmallFileParam{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                ", offset=" + offset +
                ", fileSize=" + fileSize +
                ", crc=" + crc +
                ", fileData=" + fileData.length +
                '}';
    }
}
