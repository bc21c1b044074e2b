// Stand-in for the JieLi SDK's IBluetoothBrEdr (the classic audio profiles), written from BluetoothOperationImpl.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Profile states are android.bluetooth.BluetoothProfile's (0 disconnected ... 2 connected).
 */
public interface IBluetoothBrEdr extends IBluetoothBase {

    void addOnBrEdrListener(OnBrEdrListener listener);

    void removeOnBrEdrListener(OnBrEdrListener listener);

    /** @return 0 when the connection started */
    int connectBrEdrDevice(BluetoothDevice device);

    boolean isBrEdrConnecting();

    BluetoothDevice getConnectingBrEdrDevice();

    BluetoothDevice getActivityBluetoothDevice();

    boolean setActivityBluetoothDevice(BluetoothDevice device);

    boolean connectByProfiles(BluetoothDevice device);

    boolean disconnectByProfiles(BluetoothDevice device);

    int isConnectedByProfile(BluetoothDevice device);

    boolean connectByA2dp(BluetoothDevice device);

    boolean disconnectFromA2dp(BluetoothDevice device);

    int isConnectedByA2dp(BluetoothDevice device);

    boolean connectByHfp(BluetoothDevice device);

    boolean disconnectFromHfp(BluetoothDevice device);

    int isConnectedByHfp(BluetoothDevice device);
}
