/*
 * Builds and parses the request parameters for reading part of a small file, op code 1. The 8-byte
 * payload holds a one-byte type, a two-byte file id, offset and length, and a trailing one-byte
 * flag. buildPayload writes them in that order and parseData reads them back in the same order.
 */
package com.jieli.bluetooth.bean.file.small.param;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 读小文件命令参数
 */
public class ReadSmallFileParam extends SmallFileTransferCmd.Param {
    private int fileType;
    private int fileId;
    private int offset;
    private int dataLen;
    private int flag;

    public ReadSmallFileParam() {
        // All-zero defaults still produce a full 8-byte payload, so parseData can fill the fields
        // later.
        this(0, 0, 0, 0, 0);
    }

    public ReadSmallFileParam(int fileType, int fileId, int offset, int dataLen, int flag) {
        super(1, buildPayload(fileType, fileId, offset, dataLen, flag));
        this.fileType = fileType;
        this.fileId = fileId;
        this.offset = offset;
        this.dataLen = dataLen;
        this.flag = flag;
    }

    private static byte[] buildPayload(int fileType, int fileId, int offset, int dataLen, int flag) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(fileType);
            baos.write(CHexConver.int2byte2(fileId));
            baos.write(CHexConver.int2byte2(offset));
            baos.write(CHexConver.int2byte2(dataLen));
            // Only the low 8 bits of flag are written.
            baos.write(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFlag() {
        return flag;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // A frame for another op returns 0, so it is treated as not parsed.
            if (getOp() != 1) return 0;
            byte[] payload = getPayload();
            // The 8 bytes of the layout are needed. Extra bytes are ignored, and a shorter payload
            // leaves every field at its earlier value.
            if (payload.length >= 8) {
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                this.fileType = (int) CHexConver.byteToInt(buffer.get());
                // These are big-endian signed shorts, so a file id sent as 0xFFFF decodes as -1.
                this.fileId = buffer.getShort();
                this.offset = buffer.getShort();
                this.dataLen = buffer.getShort();
                this.flag = (int) CHexConver.byteToInt(buffer.get());
                // The local offset here is the parent's parse position, not the offset field set
                // above.
                return offset;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "ReadSmallFileParam{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                ", fileId=" + fileId +
                ", offset=" + offset +
                ", dataLen=" + dataLen +
                ", flag=" + flag +
                '}';
    }
}
