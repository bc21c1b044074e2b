// Stand-in for the JieLi SDK's CommonResponseParser (a reply parser that accepts every reply), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;

public abstract class CommonResponseParser<T> implements IResponseParser<T> {

    /**
     * 0: the reply holds a result; the status was already checked by the caller.
     */
    @Override
    public int hasResult(BluetoothDevice device, CommandBase command) {
        return 0;
    }
}
