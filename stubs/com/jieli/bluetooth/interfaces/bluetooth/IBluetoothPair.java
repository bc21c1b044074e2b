// Stand-in for the JieLi SDK's IBluetoothPair (bonding), written from BluetoothOperationImpl and BluetoothBle.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBluetoothPair extends IBluetoothBase {

    void addOnBtDevicePairListener(OnBtDevicePairListener listener);

    void removeOnBtDevicePairListener(OnBtDevicePairListener listener);

    /** @return 0 when bonding started */
    int pair(BluetoothDevice device);

    int pair(BluetoothDevice device, int transport);

    /** @return 0 when the bond was removed */
    int unPair(BluetoothDevice device);

    boolean isPairing(BluetoothDevice device);

    boolean isPaired(BluetoothDevice device);

    boolean tryToPair(BluetoothDevice device);

    boolean tryToPair(BluetoothDevice device, int transport);

    boolean tryToUnPair(BluetoothDevice device);

    List<BluetoothDevice> getPairedDevices();
}
