// Stand-in for the JieLi SDK's DeleteFileParam (device files to delete), written from its callers.
package com.jieli.bluetooth.bean.file.op;

import android.bluetooth.BluetoothDevice;

public class DeleteFileParam {
    private final BluetoothDevice device;

    public DeleteFileParam(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
