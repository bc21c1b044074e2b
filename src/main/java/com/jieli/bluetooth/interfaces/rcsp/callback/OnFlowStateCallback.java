/*
 * Reports a per-device flow to the caller: its start, integer progress, a final value of type T on
 * stop, or an error code with a message.
 */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

public interface OnFlowStateCallback<T> {
    void onStart(BluetoothDevice device);
    void onProgress(BluetoothDevice device, int progress);
    void onStop(BluetoothDevice device, T value);
    void onError(BluetoothDevice device, int code, String message);
}
