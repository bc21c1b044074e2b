// Stand-in for the JieLi SDK's SyncMessageTask (pushes and removes phone messages on the device, one at a time), written from its callers.
package com.jieli.bluetooth.tool.function;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.health.PushMessageCmd;
import com.jieli.bluetooth.bean.command.health.message.MessageData;
import com.jieli.bluetooth.bean.command.health.message.RemoveMsg;
import com.jieli.bluetooth.bean.message.MessageInfo;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each task waits for the device's answer (at most WAIT_MS) before the next one is sent.
 */
public class SyncMessageTask extends Thread {
    private static final String TAG = "SyncMessageTask";
    private static final long WAIT_MS = 10_000;
    private final RcspOpImpl rcspOp;
    private final OnThreadStateListener listener;
    private final LinkedBlockingQueue<SyncTask> queue = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private int seq;

    public SyncMessageTask(RcspOpImpl rcspOp, OnThreadStateListener listener) {
        super(TAG);
        this.rcspOp = rcspOp;
        this.listener = listener;
    }

    public void putNotification(SyncTask task) {
        if (task != null && running) queue.offer(task);
    }

    public void exit() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        if (listener != null) listener.onStart(getId(), TAG);
        try {
            while (running) {
                SyncTask task = queue.take();
                PushMessageCmd cmd = new PushMessageCmd(new PushMessageCmd.Param(task.isAdd
                        ? new MessageData(seq++ & 0xFF, task.message.toData())
                        : new RemoveMsg(task.message.getAppPackageName(), task.message.getTimestamp())));
                CountDownLatch answered = new CountDownLatch(1);
                rcspOp.sendRcspCommand(task.device, cmd, new RcspCommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDevice device, CommandBase command) {
                        if (task.callback != null) {
                            if (command.getStatus() == 0) {
                                task.callback.onSuccess(device, true);
                            } else {
                                task.callback.onError(device, BaseError.buildResponseBadStatus(command.getStatus(), command.getId(), command.getOpCodeSn()));
                            }
                        }
                        answered.countDown();
                    }

                    @Override
                    public void onErrCode(BluetoothDevice device, BaseError error) {
                        if (task.callback != null) task.callback.onError(device, error);
                        answered.countDown();
                    }
                });
                answered.await(WAIT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ignored) {
            // exit() was called
        }
        queue.clear();
        if (listener != null) listener.onEnd(getId(), TAG);
    }

    public static class SyncTask {
        private final boolean isAdd;
        private final BluetoothDevice device;
        private final MessageInfo message;
        private final OnRcspActionCallback<Boolean> callback;

        /**
         * @param isAdd true pushes the message, false removes it from the device
         */
        public SyncTask(boolean isAdd, BluetoothDevice device, MessageInfo message, OnRcspActionCallback<Boolean> callback) {
            this.isAdd = isAdd;
            this.device = device;
            this.message = message;
            this.callback = callback;
        }
    }
}
