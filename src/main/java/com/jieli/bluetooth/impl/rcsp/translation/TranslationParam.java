/*
 * Bundles the device, mode and callback for one translation session into fields that are never
 * reassigned, and isSameDevice compares a given device against the stored one using
 * BluetoothUtil.deviceEquals rather than a direct reference check.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;

class TranslationParam {
    public final BluetoothDevice device;
    public final TranslationMode mode;
    public final TranslationCallback callback;

    public TranslationParam(BluetoothDevice device, TranslationMode mode, TranslationCallback callback) {
        this.device = device;
        this.mode = mode;
        this.callback = callback;
    }

    public TranslationCallback getCallback() {
        return callback;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public TranslationMode getMode() {
        return mode;
    }

    /**
     * Used to match an incoming device against this session's device through
     * BluetoothUtil.deviceEquals.
     */
    public boolean isSameDevice(BluetoothDevice other) {
        return BluetoothUtil.deviceEquals(device, other);
    }
}
