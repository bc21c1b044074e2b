/*
 * Represents the answer to a small-file list query, op code 0: a one-byte version followed by the
 * encoded entry of each SmallFileInfo. The file type is not part of the response bytes. It is
 * fixed at construction and passed, with the parsed version, to
 * SmallFileInfo.parseSmallFileInfoList, which turns the remaining bytes into entries. So the
 * instance must be created with the queried type before parseData runs.
 */
package com.jieli.bluetooth.bean.file.small.response;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.SmallFileInfo;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询小文件列表命令响应
 */
public class QuerySmallFileResponse extends SmallFileTransferCmd.Response {
    private final int fileType; //unsigned byte
    private int version; //byte
    /**
     * The same list object is kept for the instance's life; parseData empties and refills it in
     * place, so a reference taken from getFiles sees the new entries.
     */
    private final List<SmallFileInfo> files;

    public QuerySmallFileResponse(int fileType) {
        this(fileType, 0, new ArrayList<>());
    }

    public QuerySmallFileResponse(int fileType, int version, List<SmallFileInfo> files) {
        super(0, buildResponseData(version, files));
        this.fileType = fileType;
        this.version = version;
        this.files = files;
    }

    private static byte[] buildResponseData(int version, List<SmallFileInfo> files) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(version);
            for (SmallFileInfo f : files) {
                // Entries are concatenated with no count, so their boundaries come only from what
                // toData writes.
                baos.write(f.toData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public int getFileType() {
        return fileType;
    }

    public List<SmallFileInfo> getFiles() {
        return files;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0 && getOp() == 0) {
            byte[] responseData = getResponseData();
            if (responseData.length >= 1) {
                ByteBuffer buffer = ByteBuffer.wrap(responseData);
                this.version = CHexConver.byteToInt(buffer.get());
                // A response holding only the version byte passes an empty array, so the parser
                // gets zero bytes of entries.
                byte[] fileData = new byte[0];
                if (buffer.remaining() > 0) {
                    fileData = new byte[buffer.remaining()];
                    buffer.get(fileData);
                }
                List<SmallFileInfo> smallFileInfoList = SmallFileInfo.parseSmallFileInfoList(this.fileType, this.version, fileData);
                // The list must be mutable. The one-argument constructor supplies an ArrayList,
                // but a list handed to the three-argument constructor must also support clear and
                // addAll.
                this.files.clear();
                files.addAll(smallFileInfoList);
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "QuerySmallFileResponse{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                ", version=" + version +
                ", files=" + files +
                '}';
    }
}
