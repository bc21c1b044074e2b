// Stand-in for the JieLi SDK's IBasicOp (basic device operations), written from BasicOpImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import java.util.List;

public interface IBasicOp {

    void getCurrentDevModeInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getDevStorageInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getDevSysInfo(BluetoothDevice device, int function, int attrMask, OnRcspActionCallback<Boolean> callback);

    void readDeviceConfiguration(BluetoothDevice device, OnRcspActionCallback<DeviceConfiguration> callback);

    void rebootDevice(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void requestDeviceInfo(BluetoothDevice device, int infoType, OnRcspActionCallback<DeviceInfo> callback);

    void setDevSysInfo(BluetoothDevice device, int function, List<AttrBean> systemInfoList, OnRcspActionCallback<Boolean> callback);

    void switchDeviceMode(BluetoothDevice device, int sourceDeviceMode, OnRcspActionCallback<Boolean> callback);
}
