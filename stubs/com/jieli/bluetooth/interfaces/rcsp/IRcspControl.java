// Stand-in for the JieLi SDK's IRcspControl (find-device operations of the controller), written from RCSPController, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.response.SearchDevStatusResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface IRcspControl {

    void searchDev(BluetoothDevice device, int type, int interval, int count, int way, OnRcspActionCallback<Boolean> callback);

    void stopSearchDevice(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void syncSearchDeviceStatus(BluetoothDevice device, OnRcspActionCallback<SearchDevStatusResponse> callback);
}
