/*
 * Encodes and decodes the parameters of the small-file update operation, op code 3, which names an
 * existing file by id and carries data for it. The payload is a 9-byte header (a one-byte type,
 * then a two-byte id, offset, size and CRC) followed by the file bytes. Constructors pack the
 * fields through buildPayload for the parent; parseData unpacks a received frame into the same
 * fields. No CRC is computed here: crc and fileSize are written as the caller gives them and are
 * not checked against fileData.
 */
package com.jieli.bluetooth.bean.file.small.param;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 更新小文件命令参数
 */
public class UpdateSmallFileParam extends SmallFileTransferCmd.Param {
    private int fileType; //byte
    private int fileId; //short
    private int offset; //short
    private int fileSize; //short
    private short crc;
    private byte[] fileData;

    public UpdateSmallFileParam() {
        this(0, 0, 0, 0, (short) 0, new byte[0]);
    }

    public UpdateSmallFileParam(int fileType, int fileId, int offset, int fileSize, short crc, byte[] fileData) {
        super(3, buildPayload(fileType, fileId, offset, fileSize, crc, fileData));
        this.fileType = fileType;
        this.fileId = fileId;
        this.offset = offset;
        this.fileSize = fileSize;
        this.crc = crc;
        this.fileData = fileData;
    }

    private static byte[] buildPayload(int fileType, int fileId, int offset, int fileSize, short crc, byte[] fileData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(fileType);
            baos.write(CHexConver.int2byte2(fileId));
            baos.write(CHexConver.int2byte2(offset));
            baos.write(CHexConver.int2byte2(fileSize));
            baos.write(CHexConver.int2byte2(crc));
            // The data has no length prefix; a reader takes everything after the 9-byte header as
            // file data.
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

    public int getFileId() {
        return fileId;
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
            // Other ops return 0, so the frame counts as not parsed.
            if (getOp() != 3) return 0;
            byte[] payload = getPayload();
            // With fewer than 9 bytes, every field keeps its old value while the parent's offset
            // is still returned.
            if (payload.length >= 9) {
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                this.fileType = CHexConver.byteToInt(buffer.get());
                this.fileId = buffer.getShort();
                this.offset = buffer.getShort();
                this.fileSize = buffer.getShort();
                this.crc = buffer.getShort();
                // Reset first so that a frame with only the header leaves an empty array rather
                // than data from an earlier parse.
                this.fileData = new byte[0];
                if (buffer.remaining() > 0) {
                    this.fileData = new byte[buffer.remaining()];
                    buffer.get(this.fileData);
                }
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "UpdateSmallFileParam{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                ", fileId=" + fileId +
                ", offset=" + offset +
                ", fileSize=" + fileSize +
                ", crc=" + crc +
                ", fileData=" + fileData.length +
                '}';
    }
}
