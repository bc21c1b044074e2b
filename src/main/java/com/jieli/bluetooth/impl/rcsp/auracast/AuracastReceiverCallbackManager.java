/*
 * Passes Auracast receiver events on to registered AuracastReceiverCallback listeners. Each event
 * method wraps the same call in a lambda and hands it to postCbEvent from CbBasicHelper, which is
 * given the Handler supplied at construction. No filtering or changes happen here, so listeners
 * receive the same argument references the caller passed.
 */
package com.jieli.bluetooth.impl.rcsp.auracast;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.AuracastReceiverCallback;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.OnAuracastReceiverCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;

/**
 * @ClassName: AuracastReceiverCallbackManager
 * @Description: Auracast接收端回调管理
 */
/*package*/ class AuracastReceiverCallbackManager extends CbBasicHelper<AuracastReceiverCallback>
        implements OnAuracastReceiverCallback {

    /**
     * The handler is handed to the CbBasicHelper base, which uses it to dispatch events.
     */
    public AuracastReceiverCallbackManager(Handler handler) {
        super(handler);
    }

    @Override
    public void onBroadcastFound(AuracastBroadcast broadcast) {
        postCbEvent(cb -> cb.onBroadcastFound(broadcast));
    }

    @Override
    public void onBroadcastState(BluetoothDevice device, AuracastBroadcast broadcast) {
        postCbEvent(cb -> cb.onBroadcastState(device, broadcast));
    }

    @Override
    public void onRecordChange(int type, AuracastRecord record) {
        // The type code is passed through unchanged; its meaning is set by whoever reports the
        // record change.
        postCbEvent(cb -> cb.onRecordChange(type, record));
    }

    @Override
    public void onSearchStarted(int status) {
        postCbEvent(cb -> cb.onSearchStarted(status));
    }

    @Override
    public void onSearchStopped(int reason) {
        // reason reaches listeners as given, just as status does in onSearchStarted.
        postCbEvent(cb -> cb.onSearchStopped(reason));
    }
}
