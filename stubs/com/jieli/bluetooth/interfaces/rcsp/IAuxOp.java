// Stand-in for the JieLi SDK's IAuxOp (AUX operations), written from AuxControlImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface IAuxOp {

    void auxPlayOrPause(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getAuxStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);
}
