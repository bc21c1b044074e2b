/*
 * Sends an in-memory byte array to a device as a small file, packet by packet, and records the
 * file id the device returns. start validates the device and Param, limits the packet length to
 * the receive MTU, registers a connection listener, sets the file-operation bit and sends the
 * first packet. Each successful response sends the next packet from inside writeData's own
 * callback, so packets go out one at a time with a CRC chained across them. The task ends on
 * completion, on an error response or on a disconnect; cancel is not supported.
 */
package com.jieli.bluetooth.impl.rcsp.task.small_file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.SmallFileTransferCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.SmallFileInfo;
import com.jieli.bluetooth.bean.file.small.param.AddSmallFileParam;
import com.jieli.bluetooth.bean.file.small.response.AddSmallFileResponse;
import com.jieli.bluetooth.bean.file.small.response.UpdateSmallFileResponse;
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

/**
 * 创建小文件任务
 *
 */
public class CreateSmallFileTask extends TaskBase {
    /**
     * Target of every command, and the only device whose connection changes end the task.
     */
    protected final BluetoothDevice device;
    protected final Param param;

    /**
     * Null until the last packet is acknowledged; then it holds the type, the file id from the
     * device and the data length.
     */
    public SmallFileInfo smallFileInfo;

    /**
     * 创建小文件任务参数
     *
     */
    public static class Param {
        public final int fileType;
        public int offset;
        public final byte[] data;
        public int packetLen;
        public short packetCrc;

        public Param(int fileType, byte[] data) {
            this(fileType, 0, data);
        }

        public Param(int fileType, int offset, byte[] data) {
            this.fileType = fileType;
            this.offset = offset;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public int getDataLen() {
            return data.length;
        }

        public int getFileType() {
            return fileType;
        }

        public int getOffset() {
            return offset;
        }

        public short getPacketCrc() {
            return packetCrc;
        }

        public int getPacketLen() {
            return packetLen;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPacketCrc(short packetCrc) {
            this.packetCrc = packetCrc;
        }

        public void setPacketLen(int packetLen) {
            this.packetLen = packetLen;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "fileType=" + SmallFileData.printSmallFileType(fileType) +
                    ", offset=" + offset +
                    ", packetLen=" + packetLen +
                    ", data=" + getDataLen() +
                    ", packetCrc=" + packetCrc +
                    '}';
        }
    }

    public CreateSmallFileTask(RcspOpImpl rcspOp, BluetoothDevice device, Param p, OnTaskStateListener listener) {
        super(rcspOp, listener);
        this.device = device;
        this.param = p;
    }

    @Override
    public int cancel(int subCode) {
        // Outside callers cannot interrupt the transfer; it ends only on completion, on an error
        // or on a disconnect.
        JL_Log.i(tag, "cancel", "Unsupported Feature.");
        return ERR_FUNC_NOT_SUPPORT;
    }

    /**
     * 创建小文件参数
     *
     * @param offset 文件的偏移
     * @param crc    上一个数据包的校验
     * @param data   数据体
     * @return SmallFileTransferCmd.Param
     */
    public SmallFileTransferCmd.Param createParam(int offset, short crc, byte[] data) {
        // writeData builds every packet through this method, so each command carries the total
        // data length together with the packet offset, CRC and bytes. The CRC passed in already
        // includes this packet's bytes.
        return new AddSmallFileParam(param.getFileType(), offset, param.getDataLen(), crc, data);
    }

    /**
     * 文件ID
     *
     * @return SmallFileInfo
     */
    public SmallFileInfo getSmallFileInfo() {
        return smallFileInfo;
    }

    @Override
    public int start() {
        int result = checkDeviceIsReady();
        if (result != ERR_SUCCESS) {
            return result;
        }
        DeviceInfo deviceInfo = rcspOp.getDeviceInfo(device);
        if (null == deviceInfo) {
            JL_Log.i(tag, "start", "Device is disconnected.");
            return ERR_DEVICE_NOT_CONNECT;
        }
        // Rejects empty data and a start offset at or past the end, which also keeps the first
        // packet length positive.
        if (param.getDataLen() == 0 || param.getOffset() >= param.getDataLen()) { //数据为空
            JL_Log.i(tag, "start", "Invalid Parameter.");
            return ERR_PARAM;
        }
        // Example: with an MTU of 256, a packetLen of 0 or 512 becomes 256, while a packetLen of
        // 100 is kept.
        int mtu = rcspOp.getStatusManager().getMaxReceiveMtu(device);
        if (param.getPacketLen() == 0 || param.getPacketLen() > mtu) {
            param.setPacketLen(mtu);
        }
        JL_Log.d(tag, "start", "" + param);
        // Must run before writeData: callbackStart sets isRunning synchronously, and writeData
        // sends nothing while the task is not running.
        startTransfer();
        writeData(param.getOffset(), (short) 0); //发送第一包数据
        return ERR_SUCCESS;
    }

    /**
     * 停止传输
     */
    private void stopTask() {
        // This guard and the one in onFailed make sure only the first ending event releases the
        // task and notifies the listener.
        if (!isRun()) return;
        release();
        callbackStop();
    }

    private void onFailed(String tag, int code) {
        onFailed(tag, code, ErrorCode.code2Msg(code));
    }

    private void onFailed(String tag, int code, String msg) {
        if (!isRun()) return;
        JL_Log.w(this.tag, "onFailed", CommonUtil.formatString("%s ---> code : %d(0x%X), %s.", tag, code, code, msg));
        release();
        callbackError(code, msg);
    }

    /**
     * 发送数据包
     *
     * @param offset 文件偏移量
     * @param crc    上一个包的CRC
     */
    public final void writeData(int offset, short crc) {
        if (!isRun()) return;
        // The last packet is whatever remains. Example: 1000 bytes at 256 per packet gives packets
        // of 256, 256, 256 and 232 bytes.
        int packetLen = Math.min((param.getDataLen() - offset), param.getPacketLen());
        if (packetLen < 0) {
            onFailed("writeData", ERR_IO_EXCEPTION);
            return;
        }

        byte[] packetData = new byte[packetLen];
        System.arraycopy(param.getData(), offset, packetData, 0, packetLen);
        int lastOffset = offset + packetLen;

        short lastCrc = crc;
        // Each packet's CRC is seeded with the previous value, starting from 0. The value sent
        // therefore covers every byte from the start offset through this packet.
        crc = CryptoUtil.CRC16(packetData, lastCrc);
        JL_Log.d(tag, "writeData", CommonUtil.formatString("offset : %d, packetLen : %d, lastOffset : %d, lastCrc : %d(0x%X), crc : %d(0x%X)",
                offset, packetLen, lastOffset, lastCrc, lastCrc, crc, crc));
        // Offset and CRC are saved before sending, so the success callback can continue from them.
        param.setOffset(lastOffset);
        param.setPacketCrc(crc);
        rcspOp.sendRcspCommand(device, new SmallFileTransferCmd(createParam(offset, crc, packetData))
                , new CustomRcspActionCallback("writeData",
                        new OnRcspActionCallback<SmallFileTransferCmd.Response>() {
                            @Override
                            public void onError(BluetoothDevice d, BaseError error) {
                                onFailed("writeData", error.getSubCode(), error.getMessage());
                            }

                            @Override
                            public void onSuccess(BluetoothDevice d, SmallFileTransferCmd.Response message) {
                                // obtainResult returns null when the command failed or was another
                                // type, and that is reported as a parse error.
                                if (message == null) {
                                    BaseError error = new BaseError(ErrorCode.SUB_ERR_PARSE_DATA);
                                    onError(d, error);
                                    return;
                                }
                                int result;
                                boolean isAddFile = message instanceof AddSmallFileResponse;
                                // Only add and update responses are accepted; any other type fails
                                // the task with ERR_PARAM.
                                if (!isAddFile && !(message instanceof UpdateSmallFileResponse)) {
                                    BaseError error = new BaseError(ERR_PARAM);
                                    onError(d, error);
                                    return;
                                }
                                if (isAddFile) {
                                    result = ((AddSmallFileResponse) message).getResult();
                                } else {
                                    result = ((UpdateSmallFileResponse) message).getResult();
                                }
                                // A nonzero result from the device fails the task, and the
                                // remaining data is not sent.
                                if (result != ERR_SUCCESS) {
                                    BaseError error = BaseError.buildResponseBadResult(result, 40);
                                    onError(d, error);
                                    return;
                                }
                                // Example: 1000 bytes in 256-byte packets reports 25, 51, 76 and
                                // 100; only the last value completes the transfer.
                                int progress = (param.getOffset() * 100 / param.getDataLen());
                                callbackProgress(progress);
                                if (progress >= 100) {
                                    int fileId = isAddFile ? ((AddSmallFileResponse) message).getFileId() : ((UpdateSmallFileResponse) message).getFileId();
                                    smallFileInfo = new SmallFileInfo(param.getFileType(), 0, fileId, param.getDataLen());
                                    JL_Log.i(tag, "writeData", "Small file data transfer completed.");
                                    stopTask();
                                } else { //继续发送数据
                                    // The next packet is sent only from this callback, so packets
                                    // never overlap.
                                    writeData(param.getOffset(), param.getPacketCrc());
                                }
                            }
                        }, new IResponseParser<SmallFileTransferCmd.Response>() {
                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase command) {
                        return 0;
                    }

                    @Override
                    public SmallFileTransferCmd.Response obtainResult(BluetoothDevice device, CommandBase command) {
                        // A response is taken only from a SmallFileTransferCmd with status 0;
                        // every other case yields null.
                        if (command instanceof SmallFileTransferCmd && command.getStatus() == 0) {
                            return ((SmallFileTransferCmd) command).getResponse();
                        }
                        return null;
                    }
                }));
    }


    private void startTransfer() {
        // Registered before the first packet so that a disconnect during the transfer fails the
        // task; release unregisters it.
        rcspOp.registerOnRcspCallback(rcspCallback);
        setFileWorkState(device, true);
        callbackStart();
    }

    private void release() {
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        setFileWorkState(device, false);
    }

    /*--------------------------------------------------------------------------------------------*/
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {
        /**
         * 连接状态改变回调
         *
         * @param device 回调设备
         * @param status 设备状态
         */
        @Override
        public void onConnectStateChange(BluetoothDevice device, int status) {
            // Ignores other devices and events after the task has ended; for this device, any
            // status other than 1 fails the task with ERR_DEVICE_NOT_CONNECT.
            if (isRun() && CreateSmallFileTask.this.device.equals(device) && (status != 1)) {
                onFailed("onConnectStateChange", ERR_DEVICE_NOT_CONNECT);
            }
        }
    };
}
