// Stand-in for the JieLi SDK's ISoundCardOp (sound card operations), written from SoundCardImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface ISoundCardOp {

    void getSoundCardEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getSoundCardStatusInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void setSoundCardEqInfo(BluetoothDevice device, byte[] value, OnRcspActionCallback<Boolean> callback);

    void setSoundCardFunction(BluetoothDevice device, byte function, int value, OnRcspActionCallback<Boolean> callback);
}
