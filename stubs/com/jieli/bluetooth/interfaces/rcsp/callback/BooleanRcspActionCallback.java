// Stand-in for the JieLi SDK's BooleanRcspActionCallback (a command reply as true or an error), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;

public class BooleanRcspActionCallback extends CustomRcspActionCallback<Boolean> {

    /**
     * @param method   names the operation in the log
     * @param callback may be null
     */
    public BooleanRcspActionCallback(String method, OnRcspActionCallback<Boolean> callback) {
        this("RcspActionCallback", method, callback);
    }

    public BooleanRcspActionCallback(String tag, String method, OnRcspActionCallback<Boolean> callback) {
        super(tag, method, callback, new CommonResponseParser<Boolean>() {
            @Override
            public Boolean obtainResult(BluetoothDevice device, CommandBase command) {
                return true;
            }
        });
    }
}
