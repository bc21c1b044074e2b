/*
 * Builds and parses the op-2 external-flash command that creates a file of a given size at a given
 * path. The constructors pack the size and path into a payload that the base class frames with the
 * op and flag bytes. parseData works the other way: the base splits off op, flag and payload, and
 * this class then decodes the size and path from the payload.
 */
package com.jieli.bluetooth.bean.parameter.flash;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 建立文件参数
 */
public class CreateFlashFileParam extends ExternalFlashIOCtrlParam {
    //文件大小
    private int fileSize;
    //文件路径
    private String filePath;

    public CreateFlashFileParam() {
        // Flag 0 means no payload is built, so the empty path and zero size live only in the
        // fields.
        this(0, 0, "");
    }

    public CreateFlashFileParam(int fileSize, String filePath) {
        this(1, fileSize, filePath);
    }

    public CreateFlashFileParam(int flag, int fileSize, String filePath) {
        super(2, flag, buildPayload(flag, fileSize, filePath));
        this.fileSize = fileSize;
        this.filePath = filePath;
    }

    /**
     * The payload is the size written through intToBigBytes, followed by the path in the platform
     * default charset, with no length prefix or terminator. For example, size 1024 and path
     * "a.bin" give the size bytes followed by five path bytes.
     */
    private static byte[] buildPayload(int flag, int fileSize, String filePath) {
        if (flag == 0) return new byte[0];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(CHexConver.intToBigBytes(fileSize));
            stream.write(filePath.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result > 0) {
            // The base has already overwritten op, flag and payload before this check, so a
            // rejected frame still leaves them changed.
            if (getOp() != 2) return 0;
            // A flag-0 frame carries no size or path, so fileSize and filePath keep their previous
            // values.
            if (getFlag() == 0) return result;
            byte[] payload = getPayload();
            // The first four bytes are read below as a big-endian int, so any shorter payload is
            // rejected with 0.
            if (payload.length < 4) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            fileSize = buffer.getInt();
            byte[] bytes = new byte[buffer.remaining()];
            if (buffer.hasRemaining()) {
                buffer.get(bytes);
                try {
                    filePath = new String(bytes);
                    // trim strips surrounding whitespace and control characters, such as trailing
                    // zero bytes after the path.
                    filePath = filePath.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    filePath = "";
                }
            } else {
                filePath = "";
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "CreateFlashFileParam{" +
                "flag=" + getFlag() +
                ", fileSize=" + fileSize +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
