/*
 * Base for RCSP feature classes. It holds the shared RcspOpImpl, a main-looper Handler, and
 * helpers for timeouts, main-thread execution and per-device work-state bits. Timeouts are Handler
 * messages keyed by their what code and delivered to handleUIMessage, which subclasses override.
 * destroy clears every pending message and runnable.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * 基础功能定义
 */
public class BaseFunction {
    protected final String tag = getClass().getSimpleName();
    protected final RcspOpImpl rcspOp;
    protected final Handler uiHandler;

    public BaseFunction(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
        // Messages are routed to handleUIMessage as the Handler.Callback. Because it returns true,
        // the Handler's own handleMessage is never reached.
        this.uiHandler = new Handler(Looper.getMainLooper(), this::handleUIMessage);
        JL_Log.i(tag, "init", "clazz : " + this);
    }

    public void addTimeoutTask(int what, BluetoothDevice device, long delayMills) {
        // Negative codes are clamped to 0, so they all share one timeout slot.
        if (what < 0) {
            what = 0;
        }
        // Re-adding a code restarts its timer. removeMessages matches only on what, so a pending
        // timeout with the same code for another device is also cancelled.
        removeTimeoutTask(what);
        if (null == device) {
            uiHandler.sendEmptyMessageDelayed(what, delayMills);
        } else {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(what, device), delayMills);
        }
    }

    public void destroy() {
        uiHandler.removeCallbacksAndMessages(null);
        JL_Log.i(tag, "destroy", "clazz : " + this);
    }

    public int getWorkState(BluetoothDevice device) {
        return rcspOp.getStatusManager().getWorkState(device);
    }

    public boolean isFlowRunning(BluetoothDevice device, int bit) {
        int flag = getWorkState(device);
        return CHexConver.readBitValue(flag, bit);
    }

    public void removeTimeoutTask(int what) {
        uiHandler.removeMessages(what);
    }

    public void runInMainThread(Runnable runnable) {
        runInMainThread(runnable, 0L);
    }

    public void runInMainThread(Runnable runnable, long delay) {
        if (runnable == null) return;
        if (delay > 0L) {
            uiHandler.postDelayed(runnable, delay);
        } else {
            // With no delay, a call made on the main thread runs synchronously. A positive delay
            // always posts, even from the main thread.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                runnable.run();
            } else {
                uiHandler.post(runnable);
            }
        }
    }

    /**
     * The state is read, one bit is changed, and the whole int is written back, so all other bits
     * stay as they were read.
     */
    public void setWorkState(BluetoothDevice device, int bit, boolean val) {
        int workState = getWorkState(device);
        workState = CHexConver.writeBitValue(workState, bit, val);
        rcspOp.getStatusManager().updateWorkState(device, workState);
    }

    /**
     * The default implementation acts on nothing but reports every message as consumed.
     */
    public boolean handleUIMessage(Message msg) {
        return true;
    }
}
