// Stand-in for the JieLi SDK's OnRcspCallback (RCSP link events), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * Every event has an empty default, so a listener overrides only what it needs.
 */
public abstract class OnRcspCallback {

    /**
     * @param code 0 when the RCSP link is ready, otherwise why it is not
     */
    public void onRcspInit(BluetoothDevice device, int code) {
    }

    public void onConnectStateChange(BluetoothDevice device, int status) {
    }

    public void onRcspCommand(BluetoothDevice device, CommandBase command) {
    }

    public void onRcspDataCmd(BluetoothDevice device, CommandBase command) {
    }

    public void onRcspError(BluetoothDevice device, BaseError error) {
    }

    public void onSwitchConnectedDevice(BluetoothDevice device) {
    }
}
