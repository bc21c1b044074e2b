/*
 * Runs one blocking SPP (RFCOMM) connection attempt to a Bluetooth device on its own thread and
 * reports the result through two optional listeners. run first announces the start, then checks
 * the connect permission, then opens and connects an RFCOMM socket for the given UUID. It ends by
 * reporting either success with the socket or failure. stopThread can be called from another
 * thread to close the socket and abort a pending connect. Every return path of run calls onEnd on
 * the thread-state listener and sends the connection listener status 3 at the start, then 1 or 2.
 */
package com.jieli.bluetooth.tool.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.IOException;
import java.util.UUID;

/**
 * 连接SPP的线程
 */
public class ConnectionSppThread extends Thread {

    public static final String TAG = "ConnectionSppThread";
    public final Context context;
    public final BluetoothDevice device;
    public final UUID sppUuid;
    public final OnThreadStateListener threadStateListener;
    public final OnSppConnectionListener connectionListener;
    /**
     * Written in run and read by stopThread on another thread, hence volatile; stays null until
     * createRfcommSocketToServiceRecord returns.
     */
    public volatile BluetoothSocket socket;

    public interface OnSppConnectionListener {
        /**
         * 连接状态变化
         * @param device 蓝牙设备
         * @param uuid 连接的SPP的uuid
         * @param status 状态 (1：已连接, 2：失败, 3 开始连接)
         * @param socket socket
         */
        void onConnection(BluetoothDevice device, UUID uuid, int status, BluetoothSocket socket);
    }

    public ConnectionSppThread(Context context, BluetoothDevice device, UUID sppUuid,
                        OnThreadStateListener threadStateListener, OnSppConnectionListener listener) {
        // Names the thread TAG, the same string passed to the thread-state listener's onStart and
        // onEnd.
        super(TAG);
        this.context = context;
        this.device = device;
        this.sppUuid = sppUuid;
        this.threadStateListener = threadStateListener;
        this.connectionListener = listener;
    }

    /**
     * Called first in run so listeners hear of the attempt before any check can fail; status 3
     * carries no socket.
     */
    public final void notifyStart() {
        if (null != threadStateListener) {
            threadStateListener.onStart(getId(), TAG);
        }
        if (null != connectionListener) {
            connectionListener.onConnection(device, sppUuid, 3, null);
        }
    }

    @Override
    public synchronized void run() {
        JL_Log.d(TAG, TAG, CommonUtil.formatString("start. Ready to connect spp[%s] from device[%s].", sppUuid, BluetoothUtil.printBtDeviceInfo(context, device)));
        notifyStart();
        // Without the permission the attempt ends at once with status 2, before any socket is
        // created.
        if (!CommonUtil.checkHasConnectPermission(context)) {
            failWithCode(ErrorCode.SUB_ERR_NO_PERMISSION);
            return;
        }
        // A device that does not list the UUID is only logged; the connect is still tried.
        if (!BluetoothUtil.deviceHasProfile(context, device, sppUuid)) {
            JL_Log.i(TAG, TAG, CommonUtil.formatString("Device missing SPP UUID[%s].", sppUuid));
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            // connect blocks until the link is up or fails; a close from stopThread makes it throw
            // IOException, which lands in the error path below.
            socket.connect();
        } catch (IOException e) {
            e.printStackTrace();
            reportError(ErrorCode.SUB_ERR_IO_EXCEPTION, "IO Exception : " + e.getMessage());
            return;
        }
        // connect returned without throwing, but the state is checked again before the socket is
        // handed out.
        if (socket.isConnected()) {
            reportConnected(socket);
        } else {
            reportError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT, CommonUtil.formatString("Failed to connect spp[%s(%s)].", BluetoothUtil.printBtDeviceInfo(context, device), sppUuid));
        }
        JL_Log.d(TAG, TAG, "end.");
    }

    public void stopThread() {
        // Reads the volatile field once so the null check and the close act on the same socket.
        BluetoothSocket socket = this.socket;
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closing the socket is what aborts a blocking connect; interrupt then sets the thread's
        // interrupt flag.
        interrupt();
    }

    public final void failWithCode(int code) {
        reportError(code, ErrorCode.code2Msg(code));
    }

    /**
     * Failure path: ends the thread state, then reports status 2 with a null socket; msg only
     * reaches the log.
     */
    public final void reportError(int code, String msg) {
        JL_Log.d(TAG, "onError", CommonUtil.formatString("code : %d, %s", code, msg));
        if (threadStateListener != null) {
            threadStateListener.onEnd(getId(), TAG);
        }
        if (null != connectionListener) {
            connectionListener.onConnection(device, sppUuid, 2, null);
        }
    }

    /**
     * Success path: ends the thread state, then passes the connected socket to the connection
     * listener with status 1.
     */
    public final void reportConnected(BluetoothSocket socket) {
        JL_Log.d(TAG, "onStop", "spp is connected.");
        if (threadStateListener != null) {
            threadStateListener.onEnd(getId(), TAG);
        }
        if (null != connectionListener) {
            connectionListener.onConnection(device, sppUuid, 1, socket);
        }
    }
}
