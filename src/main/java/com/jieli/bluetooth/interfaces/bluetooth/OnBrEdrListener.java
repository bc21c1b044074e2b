/*
 * Listener for classic BR/EDR events: UUIDs, A2DP/HFP status, link status and profile services.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

public interface OnBrEdrListener {

    void onDeviceUuids(BluetoothDevice host, ParcelUuid[] uuids);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onBrEdrConnection(BluetoothDevice device, int status);

    /**
     * Delivers the Android profile proxy with its service type and status.
     */
    void onEdrService(boolean status,int serviceType, BluetoothProfile proxy);
}
