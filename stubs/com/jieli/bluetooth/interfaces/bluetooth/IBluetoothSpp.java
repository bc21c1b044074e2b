// Stand-in for the JieLi SDK's IBluetoothSpp (SPP links), written from BluetoothOperationImpl.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

public interface IBluetoothSpp extends IBluetoothBase {

    void addOnBtSppListener(OnBtSppListener listener);

    void removeOnBtSppListener(OnBtSppListener listener);

    /** @return 0 when the connection started */
    int connectSPPDevice(BluetoothDevice device);

    boolean disconnectSPPDevice(BluetoothDevice device);

    boolean writeDataToSppDevice(BluetoothDevice device, byte[] data);

    boolean writeDataToSppDevice(BluetoothDevice device, UUID uuid, byte[] data);

    BluetoothDevice getSppConnectingDevice();

    boolean isSppConnecting();

    List<BluetoothDevice> getConnectedSppDevices();

    void setConnectedSppDevice(BluetoothDevice device);

    BluetoothDevice getConnectedSPPDevice();

    boolean isConnectedSppDevice(BluetoothDevice device);
}
