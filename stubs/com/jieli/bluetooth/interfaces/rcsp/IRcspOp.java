// Stand-in for the JieLi SDK's IRcspOp (the RCSP link operations every function uses), written from BasicOpImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;

public interface IRcspOp {

    void configure(BluetoothOption option);

    void destroy();

    BluetoothOption getBluetoothOption();

    DeviceConfiguration getDeviceConfiguration(BluetoothDevice device);

    DeviceInfo getDeviceInfo();

    boolean isRcspInit();

    void registerOnRcspCallback(OnRcspCallback callback);

    void registerOnRcspEventListener(OnRcspEventListener listener);

    void release();

    void sendCommandAsync(BluetoothDevice device, CommandBase command, int priority, RcspCommandCallback callback);

    void sendCommandResponse(BluetoothDevice device, CommandBase command, RcspCommandCallback callback);

    void sendRcspCommand(BluetoothDevice device, CommandBase command, int priority, RcspCommandCallback callback);

    void sendRcspResponse(BluetoothDevice device, CommandBase command);

    void switchConnectedDevice(BluetoothDevice device);

    void unregisterOnRcspCallback(OnRcspCallback callback);

    void unregisterOnRcspEventListener(OnRcspEventListener listener);

    DeviceInfo getDeviceInfo(BluetoothDevice device);

    boolean isRcspInit(BluetoothDevice device);

    void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback);
}
