/*
 * Runs device tasks whose lifecycle is reported to an OnTaskStateListener on the Android main
 * thread. Subclasses implement start and cancel and call checkDeviceIsReady before starting. They
 * report through callbackStart and callbackProgress, then end with callbackStop, callbackError or
 * callbackCancel. Those methods set the volatile isRunning flag synchronously, before the listener
 * is notified. One main-looper Handler carries the posted listener calls and the timeout messages,
 * and each ending callback clears its queue.
 */
package com.jieli.bluetooth.impl.rcsp.task;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * 任务基类
 *
 */
public abstract class TaskBase {

    /**
     * Message code a subclass can pass to startTimeoutTask; it reaches handleTaskMessage when the
     * delay expires unless it is removed first.
     */
    protected static final int MSG_WAITING_FOR_DATA_TIMEOUT = 4386;
    /**
     * 启动任务错误码
     * 设备正在传输数据
     */
    public static final int ERR_IN_PROGRESS = 12305;

    /**
     * 超时错误
     */
    public static final int ERR_WAIT_DATA_TIMEOUT = 12304;

    /**
     * 启动任务错误码
     * 其他文件传输任务正在运行
     */
    public static final int ERR_BUSY = 8200;

    /**
     * 启动任务错误码
     * 电话模式中
     */
    public static final int ERR_DEVICE_IN_CALL = 8199;

    /**
     * 启动任务错误码
     * 设备已经断开
     */
    public static final int ERR_DEVICE_NOT_CONNECT = 8198;
    /**
     * 功能不支持
     */
    public static final int ERR_FUNC_NOT_SUPPORT = 4118;
    /**
     * 通用的错误
     * 参数无效
     */
    public static final int ERR_PARAM = 0x1001;
    /**
     * 成功
     */
    public static final int ERR_SUCCESS = 0;

    /**
     * IO异常
     */
    public static final int ERR_IO_EXCEPTION = 0x5002;

    protected final String tag = getClass().getSimpleName();
    /**
     * Default wait in milliseconds; it is static and not final, so a change applies to every task.
     */
    protected static long TIMEOUT = 20000; //ms
    protected final OnTaskStateListener listener;
    /**
     * Volatile because the callbacks may set it on one thread while isRun reads it on another.
     */
    protected volatile boolean isRunning;
    protected final RcspOpImpl rcspOp;
    /**
     * Bound to the main looper and to handleTaskMessage, so messages sent through it are handled
     * on the main thread and posted runnables run there.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper(), this::handleTaskMessage);

    public TaskBase(RcspOpImpl rcspOp, OnTaskStateListener listener) {
        this.rcspOp = rcspOp;
        this.listener = listener;
    }

    /**
     * 取消任务
     * @param subCode 错误码
     */
    public void callbackCancel(int subCode) {
        // Cleared before the notification is posted, so isRun reports false at once, even before
        // the listener hears about it.
        isRunning = false;
        runInMainThread(() -> {
            JL_Log.w(tag, "callbackCancel", "reason : " + subCode);
            // Drops pending timeout messages and queued runnables, so no timeout fires after the
            // task has ended.
            uiHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onCancel(subCode);
            }
        });
    }

    /**
     * 任务出错
     * @param subCode 错误码
     * @param message 错误信息
     */
    public void callbackError(int subCode, String message) {
        isRunning = false;
        runInMainThread(() -> {
            JL_Log.w(tag, "callbackError", "code : " + CommonUtil.formatInt(subCode) + ", " + message);
            uiHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onError(subCode, message);
            }
        });
    }

    /**
     * 任务进度反馈
     * @param progress 进度
     */
    public void callbackProgress(int progress) {
        runInMainThread(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }

    /**
     * 任务启动
     */
    public void callbackStart() {
        // Set synchronously, so a second start attempt made right after gets ERR_IN_PROGRESS from
        // checkDeviceIsReady.
        isRunning = true;
        runInMainThread(() -> {
            JL_Log.d(tag, "callbackStart", "start");
            if (listener != null) {
                listener.onStart();
            }
        });
    }

    /**
     * 任务停止
     */
    public void callbackStop() {
        isRunning = false;
        runInMainThread(() -> {
            JL_Log.d(tag, "callbackStop", "Success");
            uiHandler.removeCallbacksAndMessages(null);
            if (null != listener) {
                listener.onStop();
            }
        });
    }

    /**
     * 检测设备状态
     * @return 设备状态
     */
    public int checkDeviceIsReady() {
        // The checks run in this order, so a running task reports ERR_IN_PROGRESS even when the
        // device is also busy or in a call.
        if (isRunning) {
            JL_Log.i(tag, "start", "Transferring.");
            return ERR_IN_PROGRESS;
        }

        if (isFileOperating()) {
            JL_Log.i(tag, "start", "Other file transfer tasks are in progress.");
            return ERR_BUSY;
        }
        if (isDeviceInCalling()) {
            JL_Log.i(tag, "start", "The device is in talk mode.");
            return ERR_DEVICE_IN_CALL;
        }
        return ERR_SUCCESS;
    }

    /**
     * cancel task
     * @param subCode 原因
     */
    public abstract int cancel(int subCode);

    /**
     * 获取设备信息
     * @return BluetoothDevice
     */
    public BluetoothDevice getDevice() {
        return rcspOp.getConnectedDevice();
    }

    /**
     * 获取设备信息
     *
     * @return DeviceInfo
     */
    public DeviceInfo getDeviceInfo() {
        return rcspOp.getDeviceInfo();
    }

    /**
     * 判断设备是否处于通话中
     *
     * @return true: 通话中 , false ：未通话
     */
    public boolean isDeviceInCalling() {
        DeviceInfo deviceInfo = getDeviceInfo();
        // A missing DeviceInfo counts as not in a call; only a phone status of exactly 1 counts as
        // in a call.
        return deviceInfo != null && deviceInfo.getPhoneStatus() == 1;
    }

    /**
     * 检查文件任务操作状态
     * @return true:正在操作文件 false:没有文件任务进行中
     */
    public boolean isFileOperating() {
        // Bit 1 of the status manager's work state is the file-operation flag that
        // setFileWorkState writes.
        int deviceState = rcspOp.getStatusManager().getWorkState(getDevice());
        return CHexConver.readBitValue(deviceState, 1);
    }

    /**
     * 判断任务是否正在运行
     * @return 任务是否正在运行 true : 正在运行，false：未在运行
     */
    public boolean isRun() {
        return isRunning;
    }

    /**
     * 启动任务
     */
    public abstract int start();

    /**
     * The base version ignores the message and returns true, so the handler treats it as handled;
     * subclasses override this to react to their timeout codes.
     */
    public boolean handleTaskMessage(Message msg) {
        return true;
    }

    /**
     * 移除执行一次的任务
     */
    public void removeTimeoutTask(int msgForWaitingDataTimeOut) {
        uiHandler.removeMessages(msgForWaitingDataTimeOut);
    }

    /**
     * 运行在主线程中
     *
     * @param runnable Runnable
     */
    public void runInMainThread(Runnable runnable) {
        // A null runnable is ignored. On the main thread the runnable runs at once; from any other
        // thread it is queued and runs later.
        if (null == runnable) return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /**
     * 设置文件任务标记
     */
    public void setFileWorkState(BluetoothDevice device, boolean isInFileOperation) {
        // Read-modify-write: only bit 1 is set or cleared, and the other bits keep the values just
        // read.
        int deviceStatus = rcspOp.getStatusManager().getWorkState(getDevice());
        int newStatus = CHexConver.writeBitValue(deviceStatus, 1, isInFileOperation);
        rcspOp.getStatusManager().updateWorkState(device, newStatus);
    }

    public void startTimeoutTask(int msgForWaitingDataTimeOut, long timeout) {
        // Removing first keeps at most one pending message per code, so calling again restarts the
        // wait instead of adding a second timeout.
        removeTimeoutTask(msgForWaitingDataTimeOut);
        uiHandler.sendEmptyMessageDelayed(msgForWaitingDataTimeOut, timeout);
    }
}
