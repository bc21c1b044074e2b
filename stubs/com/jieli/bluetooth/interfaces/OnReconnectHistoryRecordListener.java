// Stand-in for the JieLi SDK's OnReconnectHistoryRecordListener (the outcome of reconnecting a saved device), written from its callers.
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

public interface OnReconnectHistoryRecordListener {

    void onSuccess(HistoryBluetoothDevice history);

    void onFailed(HistoryBluetoothDevice history, BaseError error);
}
