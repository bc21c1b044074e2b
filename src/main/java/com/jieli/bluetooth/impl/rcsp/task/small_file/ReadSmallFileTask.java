/*
 * Reads a small file from a Bluetooth device in chunks, sending one RCSP read command at a time
 * and issuing the next request only from the previous response's success callback. Each chunk is
 * checked with a running CRC16 seeded by the previous chunk's CRC, then appended to a buffer until
 * the whole file has arrived. start validates the parameters, clamps the packet length, registers
 * a connection listener, marks the device as busy with file work and sends the first request.
 * Completion, any failure or a disconnect all go through release, which unregisters the listener,
 * clears the work state and empties the buffer.
 */
package com.jieli.bluetooth.impl.rcsp.task.small_file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.param.ReadSmallFileParam;
import com.jieli.bluetooth.bean.file.small.response.ReadSmallFileResponse;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.task.TaskBase;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.CryptoUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 读取小文件数据任务
 */
public class ReadSmallFileTask extends TaskBase {

    public final BluetoothDevice device;
    public final Param param;
    /**
     * Holds every chunk received since the start offset; emptied when a read begins and again in
     * release, so it only has content while a read is running.
     */
    public final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    /**
     * Registered only between beginRead and release, so it reacts only during an active read.
     */
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {

        @Override
        public void onConnectStateChange(BluetoothDevice device, int status) {
            // Events for other devices, or those arriving after the task has stopped, are ignored
            // so that they cannot report a second error.
            if (!isRun() || !ReadSmallFileTask.this.device.equals(device)) return;
            if (status != 1) {
                onFailed("onConnectStateChange", ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT);
            }
        }
    };
    /**
     * Assigned only when the last chunk arrives, so it stays null after a failure or before
     * completion.
     */
    public SmallFileData smallFileData;

    public ReadSmallFileTask(RcspOpImpl rcspOp, BluetoothDevice device, Param param, OnTaskStateListener listener) {
        super(rcspOp, listener);
        this.device = device;
        this.param = param;
    }

    /**
     * Returns the unsupported code without stopping anything; once started, a read ends only on
     * completion or failure.
     */
    @Override
    public int cancel(int code) {
        JL_Log.i(tag, "cancel", "Unsupported Feature.");
        return ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION;
    }

    public SmallFileData getSmallFileData() {
        return smallFileData;
    }

    @Override
    public int start() {
        int code = checkDeviceIsReady();
        if (code != 0) return code;
        if (rcspOp.getDeviceInfo(device) == null) {
            JL_Log.i(tag, "start", "Device is disconnected.");
            return ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT;
        }
        // Rejects an empty file or a start offset at or past the end; for example, fileSize 100
        // with offset 100 fails here.
        if (param.getFileSize() == 0 || param.getOffset() >= param.getFileSize()) {
            JL_Log.i(tag, "start", "Invalid Parameter.");
            return ErrorCode.SUB_ERR_PARAMETER;
        }
        // The 20 bytes below the link MTU are kept free; if the MTU is 256, a packetLen of 0 or
        // above 236 becomes 236.
        int maxMtu = rcspOp.getStatusManager().getMaxCommunicationMtu(device) - 20;
        if (param.getPacketLen() == 0 || param.getPacketLen() > maxMtu) {
            param.setPacketLen(maxMtu);
        }
        JL_Log.d(tag, "start", param + "");
        // The listener and busy state are set up before the first request, and the buffer is
        // emptied, so nothing left from an earlier run mixes into this one.
        beginRead();
        dataBuffer.reset();
        // The first request uses CRC seed 0; each later request passes on the CRC computed over
        // the previous chunk.
        readData(param.getOffset(), (short) 0);
        return 0;
    }

    private void beginRead() {
        rcspOp.registerOnRcspCallback(rcspCallback);
        setFileWorkState(device, true);
        callbackStart();
    }

    /**
     * The isRun guard makes completion report at most once, and never after a failure has already
     * been reported.
     */
    private void stopIfRunning() {
        if (!isRun()) return;
        release();
        callbackStop();
    }

    private void onFailed(String opName, int code) {
        onFailed(opName, code, ErrorCode.code2Msg(code));
    }

    /**
     * Only the first failure while running is logged and reported; later ones are dropped because
     * release has already run.
     */
    private void onFailed(String opName, int code, String message) {
        if (!isRun()) return;
        JL_Log.w(tag, "onFailed", CommonUtil.formatString("%s ---> code : %d(0x%X), %s.", opName, code, code, message));
        release();
        callbackError(code, message);
    }

    private void release() {
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        setFileWorkState(device, false);
        dataBuffer.reset();
    }

    /**
     * Requests min(remaining, packetLen) bytes; with fileSize 1000, offset 0 and packetLen 236,
     * the requests are 236, 236, 236, 236 and 56 bytes.
     */
    public final void readData(int offset, short lastCrc) {
        if (!isRun()) return;
        int requestLen = Math.min(param.getFileSize() - offset, param.getPacketLen());
        // A length of zero or below means the offset has reached or passed fileSize without the
        // completion branch firing, and this is reported as an IO error.
        if (requestLen <= 0) {
            onFailed("readData", ErrorCode.SUB_ERR_IO_EXCEPTION);
            return;
        }
        // 1 marks the first packet of this read, 0 a following one
        int flag = offset == param.getOffset() ? 1 : 0;

        JL_Log.d(tag, "readData", CommonUtil.formatString("offset : %d, packetLen : %d, flag : %d, lastCrc : %d(0x%X)",
                offset, requestLen, flag, lastCrc, lastCrc));
        ReadSmallFileParam readParam = new ReadSmallFileParam(param.getFileType()
                , param.getFileId(), offset, requestLen, flag);
        // Because the next read is sent from onSuccess, at most one request is outstanding at a
        // time.
        rcspOp.sendRcspCommand(device, SmallFileTransferCmd.buildReadFileCmd(readParam), new CustomRcspActionCallback<>("readData",
                new OnRcspActionCallback<ReadSmallFileResponse>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, ReadSmallFileResponse response) {
                        // A null response is treated as a parse error.
                        if (null == response) {
                            onError(device, new BaseError(ErrorCode.SUB_ERR_PARSE_DATA));
                            return;
                        }
                        int result = response.getResult();
                        if (result != 0) {
                            onError(device, BaseError.buildResponseBadResult(result, 40));
                            return;
                        }
                        // The CRC is seeded with lastCrc, so it covers all data read since the
                        // start offset, and it must match the CRC the device returns.
                        short calCurCrc = CryptoUtil.CRC16(response.getFileData(), lastCrc);
                        short curCrc = response.getCrc();
                        int dataLen = response.getFileData().length;
                        JL_Log.d(tag, "readData", CommonUtil.formatString("calcCrc : %d(0x%X), crc : %d(0x%X), dataLen : %d",
                                calCurCrc, calCurCrc, curCrc, curCrc, dataLen));
                        if (calCurCrc != curCrc) {//校验CRC不对的情况
                            onError(device, new BaseError(ErrorCode.SUB_ERR_CRC_CHECK));
                            return;
                        }
                        try {
                            dataBuffer.write(response.getFileData()); // 保存读取到的有效数据
                            int newOffset = offset + dataLen;
                            // Progress is measured against the whole file size in integer percent,
                            // so it reaches 100 only when newOffset reaches fileSize; for example,
                            // 100*999/1000 gives 99.
                            int progress = (100 * newOffset / param.getFileSize());

                            //回调进度
                            callbackProgress(progress);

                            if (progress >= 100) { // 完成读取
                                // toByteArray copies the bytes before stopIfRunning calls release,
                                // which resets the buffer.
                                smallFileData = new SmallFileData(param.getFileType(), dataBuffer.toByteArray());
                                JL_Log.i(tag, "readData", "Reading small file data completed.");
                                stopIfRunning();
                                return;
                            }
                            readData(newOffset, calCurCrc);
                        } catch (IOException e) {
                            JL_Log.w(tag, "readData", "IOException : " + e);
                            onError(device, new BaseError(ErrorCode.SUB_ERR_IO_EXCEPTION));
                        }
                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        // Every error path ends here, so each one releases the listener and work
                        // state before reporting.
                        onFailed("readData", error.getSubCode(), error.getMessage());
                    }
                },
                new IResponseParser<ReadSmallFileResponse>() {
                    @Override
                    public ReadSmallFileResponse obtainResult(BluetoothDevice device, CommandBase command) {
                        // Returns null for a different command type, a nonzero command status, or
                        // a response that is not a read response.
                        if (!(command instanceof SmallFileTransferCmd) || command.getStatus() != 0)
                            return null;
                        SmallFileTransferCmd.Response response = ((SmallFileTransferCmd) command).getResponse();
                        if (!(response instanceof ReadSmallFileResponse))
                            return null;
                        return (ReadSmallFileResponse) response;
                    }

                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase command) {
                        return 0;
                    }
                }));
    }

    /**
     * fileType, fileId and fileSize are fixed, while offset and packetLen stay mutable; start may
     * overwrite packetLen with the clamped value.
     */
    public static class Param {
        public final int fileType;
        public final int fileId;
        public final int fileSize;
        /**
         * Defaults to 0, which reads from the beginning of the file.
         */
        public int offset;
        public int packetLen;

        public Param(int fileType, int fileId, int fileSize) {
            this.fileType = fileType;
            this.fileId = fileId;
            this.fileSize = fileSize;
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

        public int getPacketLen() {
            return packetLen;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPacketLen(int packetLen) {
            this.packetLen = packetLen;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "fileType=" + SmallFileData.printSmallFileType(fileType) +
                    ", fileId=" + fileId +
                    ", fileSize=" + fileSize +
                    ", offset=" + offset +
                    ", packetLen=" + packetLen +
                    '}';
        }
    }
}
