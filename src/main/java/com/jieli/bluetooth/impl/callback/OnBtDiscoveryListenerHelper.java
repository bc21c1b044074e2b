/*
 * Relays device discovery, discovery errors, discovery state and product-dialog events to every
 * registered OnBtDiscoveryListener.
 */
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDiscoveryListener;

/**
 * 搜索蓝牙设备回调帮助类
 */
public class OnBtDiscoveryListenerHelper extends BaseCbManager<OnBtDiscoveryListener> implements OnBtDiscoveryListener {
    @Override
    public void onDiscoveryDevice(BluetoothDevice device, BleScanMessage bleScanMessage) {
        // All four methods forward their arguments unchanged, so each listener receives the same
        // BluetoothDevice and BleScanMessage instances. From a background thread, delivery is
        // posted to the main thread.
        callbackEvent(l -> l.onDiscoveryDevice(device, bleScanMessage));
    }

    @Override
    public void onDiscoveryError(BaseError error) {
        callbackEvent(l -> l.onDiscoveryError(error));
    }

    @Override
    public void onDiscoveryStatusChange(boolean bEnabled, boolean isDiscovery) {
        callbackEvent(l -> l.onDiscoveryStatusChange(bEnabled, isDiscovery));
    }

    @Override
    public void onShowProductDialog(BluetoothDevice bluetoothDevice, BleScanMessage bleScanMessage) {
        callbackEvent(l -> l.onShowProductDialog(bluetoothDevice, bleScanMessage));
    }

}
