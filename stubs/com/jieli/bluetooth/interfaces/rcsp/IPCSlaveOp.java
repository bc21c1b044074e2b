// Stand-in for the JieLi SDK's IPCSlaveOp (PC audio operations), written from PCSlaveImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.device.pc_slave.PCSlavePlayStatusInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface IPCSlaveOp {

    void getPCSlavePlayStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void pcSlavePlayNext(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void pcSlavePlayPrev(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void setPCSlavePlayStatusInfo(BluetoothDevice device, PCSlavePlayStatusInfo playStatusInfo, OnRcspActionCallback<Boolean> callback);
}
