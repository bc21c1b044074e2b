/*
 * Packs and unpacks the parameters of the small-file delete operation, op code 4: a one-byte file
 * type followed by a two-byte file id. The constructor builds the 3-byte payload for the parent,
 * and parseData refills the two fields from a received frame of the same op.
 */
package com.jieli.bluetooth.bean.file.small.param;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 删除小文件命令参数
 */
public class DeleteSmallFileParam extends SmallFileTransferCmd.Param {
    private int fileType; //byte
    private int fileId; //short

    public DeleteSmallFileParam() {
        this(0, 0);
    }

    public DeleteSmallFileParam(int fileType, int fileId) {
        super(4, buildPayload(fileType, fileId));
        this.fileType = fileType;
        this.fileId = fileId;
    }

    private static byte[] buildPayload(int fileType, int fileId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(fileType);
            // parseData reads this back as a big-endian signed short, so ids above 32767 come back
            // negative.
            baos.write(CHexConver.int2byte2(fileId));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // A frame carrying a different op returns 0, so it counts as not parsed.
            if (getOp() != 4) return 0;
            byte[] payload = getPayload();
            // Payloads under 3 bytes leave fileType and fileId at their earlier values.
            if (payload.length >= 3) {
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                this.fileType = CHexConver.byteToInt(buffer.get());
                this.fileId = buffer.getShort();
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "DeleteSmallFileParam{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                ", fileId=" + fileId +
                '}';
    }
}
