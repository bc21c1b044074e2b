// Stand-in for the JieLi SDK's IVolumeOp (volume operations), written from VolumeControlImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface IVolumeOp {

    void getCurrentVolume(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void adjustVolume(BluetoothDevice device, int value, OnRcspActionCallback<Boolean> callback);

    int getMaxVolume(BluetoothDevice device);

    void getHighAndBassValue(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void setHighAndBassValue(BluetoothDevice device, int high, int bass, OnRcspActionCallback<Boolean> callback);
}
