/*
 * Carries the file type for the small-file list query, op code 0, as a single-byte payload;
 * parseData restores that type from a received frame.
 */
package com.jieli.bluetooth.bean.file.small.param;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 查询小文件列表命令参数
 */
public class QuerySmallFileParam extends SmallFileTransferCmd.Param {
    private int fileType; //byte

    public QuerySmallFileParam() {
        this(0);
    }

    public QuerySmallFileParam(int fileType) {
        // The cast keeps only the low 8 bits of fileType.
        super(0, new byte[]{(byte) fileType});
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // Another op yields 0, marking the frame as not parsed. An empty payload leaves
            // fileType unchanged.
            if (getOp() != 0) return 0;
            byte[] payload = getPayload();
            if (payload.length >= 1) {
                this.fileType = CHexConver.byteToInt(payload[0]);
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "QuerySmallFileParam{" +
                "fileType=" + SmallFileData.printSmallFileType(fileType) +
                '}';
    }
}
