package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileTransferCmd;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Sends a byte array to the connected device as a series of RCSP data commands, one block at a
 * time, and listens on the shared manager for connection changes, device-sent stops and block size
 * changes that affect the transfer.
 */
@Deprecated
public class FileTranslateHelper implements IBluetoothCallback {
    /**
     * onStarted and onProgress come from the sending loop, onFinish only from a status-0 answer to
     * the stop command, and onFail from any error path.
     */
    public interface TranslateCallback {
        void onStarted();
        void onProgress(float progress);
        void onFinish();
        void onFail(int errorCode, String message);
    }

    /**
     * Shared manager singleton; this helper registers itself as a listener here and again in
     * startFileTranslate, since resetState removes it.
     */
    public final JL_BluetoothManager bluetoothManager;
    public boolean fileFlag;
    public String filePath;
    public byte[] data;
    /**
     * Offset of the next byte to send, set to 0 by startSending and to -1 by resetState, which
     * isSending reads as idle.
     */
    public int sentBytes;
    /**
     * Bytes per data command, replaced whenever the device reports a new BLE data block size.
     */
    public int blockSize = 256;
    public TranslateCallback callback;

    /**
     * The path and flag given here go into the start command, but the payload itself must be set
     * through setData or setFilePath before startFileTranslate, which reads data.length.
     */
    public FileTranslateHelper(boolean fileFlag, String filePath) {
        this.fileFlag = fileFlag;
        this.filePath = filePath;
        bluetoothManager = JL_BluetoothManager.getInstance(null);
        bluetoothManager.addEventListener(this);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the whole file into data and returns false on any exception, in which case data keeps
     * its previous value.
     */
    public boolean setFilePath(String filePath) {
        InputStream in = null;
        boolean ret = true;
        try {
            in =  new FileInputStream(filePath);
            byte[] data = new byte[in.available()];
            in.read(data);
            setData(data);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public void setTranslateCallback(TranslateCallback callback) {
        this.callback = callback;
    }

    /**
     * The start command announces the path, total length and flag. Status 0 begins the block loop,
     * status 3 sends the same start command again, and any other status or a transport error fails
     * with that code.
     */
    public void startFileTranslate() {
        bluetoothManager.addEventListener(this);
        CommandBase startCmd = CommandBuilder.buildStartFileTransferCmd(filePath, data.length, fileFlag);
        bluetoothManager.sendRcspCommand(bluetoothManager.getConnectedDevice(), startCmd, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                if (cmd.getStatus() == 0) {
                    startSending();
                } else if (cmd.getStatus() == 3) {
                    //需要重传 重发命令
                    startFileTranslate();
                } else {
                    failTransfer(cmd.getStatus());
                }
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                failTransfer(error.getCode());
            }
        });
    }

    /**
     * sendNextBlock just stops after the last block, so a caller must send this command to end the
     * transfer; onFinish is reported only through its status-0 answer.
     */
    public void stopFileTranslate(int reason) {
        CommandBase cmd = CommandBuilder.buildStopFileTransferCmd(reason);
        bluetoothManager.sendRcspCommand(bluetoothManager.getConnectedDevice(), cmd, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                if (cmd.getStatus() == 0) {
                    finishTransfer();
                } else {
                    // The stop command is resent with the same reason until the device answers
                    // status 0. A transport error fails the transfer instead.
                    stopFileTranslate(reason);
                }
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                failTransfer(error.getCode());
            }
        });
    }

    /**
     * The offset is reset before onStarted so that progress restarts from 0 for a fresh transfer.
     */
    public final void startSending() {
        sentBytes = 0;
        if (null != callback) {
            callback.onStarted();
        }
        sendNextBlock();
    }

    /**
     * Blocks go out strictly one at a time: the next block is sent only from the previous block's
     * response. For example, with 600 bytes and blockSize 256 the blocks are 256, 256 and 88 bytes
     * (512 + 256 >= 600, so 600 - 512), and the call after that returns because sentBytes equals
     * 600.
     */
    public final void sendNextBlock() {
        if (null == data || sentBytes == data.length) {
            return;
        }
        byte[] blockData;
        // The >= test makes the last block exactly the remainder, and a remainder equal to
        // blockSize gives a full-size block.
        if (sentBytes + blockSize >= data.length) {
            blockData = new byte[data.length - sentBytes];
        } else {
            blockData = new byte[blockSize];
        }
        System.arraycopy(data, sentBytes, blockData, 0, blockData.length);
        // Progress is reported before the offset moves, so it is the fraction sent before this
        // block and stays below 1. In the 600-byte case it reads 0, about 0.43 and about 0.85.
        reportProgress(sentBytes);
        sentBytes += blockData.length;
        CommandBase cmd = new DataCmd(new DataParam(blockData));
        bluetoothManager.sendRcspCommand(bluetoothManager.getConnectedDevice(),
                cmd, new RcspCommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                        // Any answer to a data block, whatever its status, advances to the next
                        // block; only a transport error ends the transfer.
                        sendNextBlock();
                    }

                    @Override
                    public void onErrCode(BluetoothDevice device, BaseError error) {
                        failTransfer(error.getCode());
                    }
                });
    }

    /**
     * State is reset before the callback runs, so a callback sees isSending as false and can start
     * a new transfer, which registers the listener again.
     */
    public final void failTransfer(int status) {
        resetState();
        if (null != callback) {
            // The same fixed message goes with every failure; only the status code differs.
            callback.onFail(status, "文件传输失败");
        }
    }

    public final void finishTransfer() {
        resetState();
        if (null != callback) {
            callback.onFinish();
        }
    }

    /**
     * -1 marks the helper as idle, and isSending tests for exactly this value. An idle helper
     * leaves the shared manager until the next startFileTranslate.
     */
    public final void resetState() {
        sentBytes = -1;
        bluetoothManager.removeEventListener(this);
    }

    /**
     * The length check keeps an empty payload from dividing by zero, and a null callback drops the
     * report.
     */
    public final void reportProgress(float sentBytes) {
        if (null != data && data.length >= 1) {
            float progress = (float)sentBytes / (float)data.length;
            if (null != callback) {
                callback.onProgress(progress);
            }
        }
    }

    public boolean isSending() {
        return sentBytes != -1;
    }

    /**
     * The callbacks that follow are left empty; the helper reacts only to connection changes,
     * device-sent commands and block size changes.
     */
    @Override
    public void onDiscovery(BluetoothDevice device) {

    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage msg) {

    }

    /**
     * Any connection status change while a transfer is active fails it with -1, whatever the
     * status value.
     */
    @Override
    public void onConnection(BluetoothDevice device, int status) {
        if (isSending()) {
            failTransfer(-1);
        }
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) {

    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {

    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {

    }

    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase cmd) {

    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData data) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {

    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {

    }

    /**
     * A command with id 22 is cast to StopFileTransferCmd and treated as a stop sent by the
     * device, failing the transfer with the reason from its response.
     */
    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
        if (cmd.getId() == 22) {
            StopFileTransferCmd stopFileTransferCmd = ((StopFileTransferCmd)cmd);
            failTransfer(stopFileTransferCmd.getResponse().getReason());
        }
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {

    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        // The new size applies from the next block onward, so one transfer can mix block sizes.
        blockSize = block;
    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID uuid, boolean isEnable) {

    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID uuid, byte[] value) {

    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID uuid, byte[] value, int status) {

    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {

    }

    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHasBleBLe) {

    }

    @Override
    public void onDiscoveryStatus(boolean bStart, boolean bEnableBT) {

    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {

    }

    @Override
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {

    }

    @Override
    public void onError(BaseError error) {

    }

    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] value) {

    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {

    }
}
