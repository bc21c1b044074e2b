// Stand-in for the JieLi SDK's ReceiveSppDataThread (reads an SPP socket until it closes), written from its callers.
package com.jieli.bluetooth.tool.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.bluetooth.utils.JL_Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class ReceiveSppDataThread extends Thread {
    private static final String TAG = "ReceiveSppDataThread";
    private final BluetoothSocket socket;
    private final UUID uuid;
    private final OnReceiveListener listener;
    private volatile boolean running = true;

    public interface OnReceiveListener {
        void onData(BluetoothDevice device, UUID uuid, byte[] data);

        /** The socket closed or failed. */
        void onClosed(BluetoothDevice device, UUID uuid);
    }

    public ReceiveSppDataThread(BluetoothSocket socket, UUID uuid, OnReceiveListener listener) {
        super(TAG);
        this.socket = socket;
        this.uuid = uuid;
        this.listener = listener;
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void stopThread() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            JL_Log.w(TAG, "stopThread", e.toString());
        }
        interrupt();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            InputStream input = socket.getInputStream();
            while (running) {
                int read = input.read(buffer);
                if (read < 0) break;
                if (read > 0 && listener != null) listener.onData(socket.getRemoteDevice(), uuid, Arrays.copyOf(buffer, read));
            }
        } catch (IOException e) {
            JL_Log.d(TAG, "run", e.toString());
        }
        if (running && listener != null) listener.onClosed(socket.getRemoteDevice(), uuid);
    }
}
