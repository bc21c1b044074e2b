/*
 * Holds a broadcast source waiting to be added together with the callback that should get the
 * Boolean result of adding it. Both fields are public and final, are also exposed through getters,
 * and are printed by toString.
 */
package com.jieli.bluetooth.impl.rcsp.auracast;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

/**
 * @ClassName: AddSourceWrapper
 * @Description: 添加广播源的参数与回调。
 */
class AddSourceWrapper {
    public final AuracastBroadcast broadcast;
    public final OnRcspActionCallback<Boolean> callback;

    public AddSourceWrapper(AuracastBroadcast broadcast, OnRcspActionCallback<Boolean> callback) {
        this.broadcast = broadcast;
        this.callback = callback;
    }

    public AuracastBroadcast getBroadcast() {
        return broadcast;
    }

    public OnRcspActionCallback<Boolean> getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Delegates to the toString of the broadcast and of the callback, so the output is only as
        // readable as theirs.
        return "AddSourceWrapper{" +
                "broadcast=" + broadcast +
                ", callback=" + callback +
                '}';
    }
}
