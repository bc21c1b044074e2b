// Stand-in for the JieLi SDK's SendBleDataThread (writes queued data to BLE characteristics, one MTU-sized piece at a time), written from its callers.
package com.jieli.bluetooth.tool.ble;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.impl.BluetoothBle;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each piece waits for its onCharacteristicWrite (passed in through wakeupSendThread) before the
 * next is written; a failed or unanswered piece fails the whole task.
 */
public class SendBleDataThread extends Thread {
    private static final String TAG = "SendBleDataThread";
    private static final long WRITE_TIMEOUT_MS = 3000;
    private final BluetoothBle ble;
    private final OnThreadStateListener listener;
    private final LinkedBlockingQueue<BleSendTask> queue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<BleSendTask> results = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public SendBleDataThread(BluetoothBle ble, OnThreadStateListener listener) {
        super(TAG);
        this.ble = ble;
        this.listener = listener;
    }

    public boolean addSendTask(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        if (!running || device == null || data == null) return false;
        return queue.offer(new BleSendTask(device, serviceUUID, characteristicUUID, data, callback));
    }

    /** The write status of the piece just written. */
    public void wakeupSendThread(BleSendTask task) {
        if (task != null) results.offer(task);
    }

    public void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        if (listener != null) listener.onStart(getId(), TAG);
        try {
            while (running) {
                BleSendTask task = queue.take();
                boolean ok = write(task);
                if (task.callback != null) {
                    task.callback.onBleResult(task.device, task.serviceUUID, task.characteristicUUID, ok, task.data);
                }
            }
        } catch (InterruptedException e) {
            JL_Log.d(TAG, "run", "stopped");
        }
        queue.clear();
        if (listener != null) listener.onEnd(getId(), TAG);
    }

    private boolean write(BleSendTask task) throws InterruptedException {
        int mtu = Math.max(20, ble.getBleMtu(task.device));
        for (int offset = 0; offset < task.data.length; offset += mtu) {
            byte[] piece = Arrays.copyOfRange(task.data, offset, Math.min(task.data.length, offset + mtu));
            results.clear();
            if (!ble.writeDataByBleSync(task.device, task.serviceUUID, task.characteristicUUID, piece)) return false;
            BleSendTask result = results.poll(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (result == null || !result.matches(task) || result.status != 0) {
                JL_Log.w(TAG, "write", "piece not written : " + (result == null ? "timeout" : result.status));
                return false;
            }
        }
        return true;
    }

    public static class BleSendTask {
        private final BluetoothDevice device;
        private final UUID serviceUUID;
        private final UUID characteristicUUID;
        private final byte[] data;
        private final OnWriteDataCallback callback;
        private int status = -1;

        public BleSendTask(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
            this.device = device;
            this.serviceUUID = serviceUUID;
            this.characteristicUUID = characteristicUUID;
            this.data = data;
            this.callback = callback;
        }

        /** android.bluetooth.BluetoothGatt status of the write; 0 is success. */
        public void setStatus(int status) {
            this.status = status;
        }

        boolean matches(BleSendTask other) {
            return BluetoothUtil.deviceEquals(device, other.device)
                    && Objects.equals(serviceUUID, other.serviceUUID)
                    && Objects.equals(characteristicUUID, other.characteristicUUID);
        }
    }
}
