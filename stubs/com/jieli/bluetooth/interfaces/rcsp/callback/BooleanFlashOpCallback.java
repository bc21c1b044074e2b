// Stand-in for the JieLi SDK's BooleanFlashOpCallback (an external flash reply as true or an error), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;

public class BooleanFlashOpCallback extends CustomFlashOpCallback<Boolean> {

    public BooleanFlashOpCallback(String className, String method, OnRcspActionCallback<Boolean> callback) {
        super(className, method, callback, new CommonResponseParser<Boolean>() {
            @Override
            public Boolean obtainResult(BluetoothDevice device, CommandBase command) {
                return true;
            }
        });
    }
}
