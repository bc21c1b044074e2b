/*
 * Updates an existing small file on the device by reusing CreateSmallFileTask's sending flow. It
 * changes only the per-packet command parameter, which is built as an update parameter that also
 * carries the target file id.
 */
package com.jieli.bluetooth.impl.rcsp.task.small_file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.param.UpdateSmallFileParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;

/**
 * 更新小文件数据
 */
public class UpdateSmallFileTask extends CreateSmallFileTask {

    public UpdateSmallFileTask(RcspOpImpl rcspOp, BluetoothDevice device, Param param, OnTaskStateListener listener) {
        super(rcspOp, device, param, listener);
    }

    /**
     * Replaces the parent's parameter builder; the cast holds because the only constructor passes
     * this Param type to the parent.
     */
    @Override
    public SmallFileTransferCmd.Param createParam(int flag, short crc16, byte[] packetData) {
        Param param = (Param) super.param;
        return new UpdateSmallFileParam(param.getFileType(), param.getFileId(),
                flag, param.getDataLen(), crc16, packetData);
    }

    public static class Param extends CreateSmallFileTask.Param {
        public final int fileId;

        /**
         * Passes a packetLen of 0, leaving any choice of packet size to the parent task.
         */
        public Param(int fileType, int fileId, byte[] data) {
            this(fileType, fileId, 0, data);
        }

        public Param(int fileType, int fileId, int packetLen, byte[] data) {
            super(fileType, packetLen, data);
            this.fileId = fileId;
        }

        public int getFileId() {
            return fileId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "fileType=" + SmallFileData.printSmallFileType(getFileType()) +
                    ", fileId=" + fileId +
                    ", offset=" + getOffset() +
                    ", packetLen=" + getPacketLen() +
                    ", data=" + getDataLen() +
                    ", packetCrc=" + (int) getPacketCrc() +
                    '}';
        }
    }
}
