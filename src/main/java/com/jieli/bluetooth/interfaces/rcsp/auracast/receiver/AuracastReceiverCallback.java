/*
 * Abstract adapter for Auracast receiver events: every callback, including onRecordChange from
 * OnAuracastRecordListener, has an empty body, so a subclass overrides only the events it needs.
 */
package com.jieli.bluetooth.interfaces.rcsp.auracast.receiver;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.AuracastRecord;

/**
 * 适配类，用于实现{@link OnAuracastReceiverCallback}中定义的回调方法
 */
public abstract class AuracastReceiverCallback implements OnAuracastReceiverCallback {

    @Override
    public void onSearchStarted(int error) {
    }

    @Override
    public void onBroadcastFound(AuracastBroadcast broadcast) {
    }

    @Override
    public void onSearchStopped(int error) {
    }

    @Override
    public void onBroadcastState(BluetoothDevice address, AuracastBroadcast broadcast) {
    }

    /**
     * Inherited through OnAuracastReceiverCallback, so one subclass can also act as the
     * record-change listener.
     */
    @Override
    public void onRecordChange(int option, AuracastRecord record) {
    }
}
