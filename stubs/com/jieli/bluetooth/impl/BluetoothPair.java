// Stand-in for the JieLi SDK's BluetoothPair (bonding through the Android Bluetooth API), written from its callers.
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.impl.callback.OnBtDevicePairListenerHelper;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bond changes reach the listeners from the system's bond state broadcast.
 */
@SuppressLint("MissingPermission")
public class BluetoothPair extends BluetoothBase implements IBluetoothPair {
    private final OnBtDevicePairListenerHelper listenerHelper = new OnBtDevicePairListenerHelper();

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (device != null) listenerHelper.onBtDeviceBond(device, state);
        }
    };

    public BluetoothPair(Context context, BluetoothOption option) {
        super(context, option);
        mContext.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public String getFunctionType() {
        return "pair";
    }

    @Override
    public void addOnBtDevicePairListener(OnBtDevicePairListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public void removeOnBtDevicePairListener(OnBtDevicePairListener listener) {
        listenerHelper.removeListener(listener);
    }

    @Override
    public int pair(BluetoothDevice device) {
        return pair(device, BluetoothDevice.TRANSPORT_AUTO);
    }

    /**
     * The transport is left to the system; 4097 when the device or Bluetooth is not usable,
     * 8198 when the system refuses.
     */
    @Override
    public int pair(BluetoothDevice device, int transport) {
        if (checkBtEnvIsInvalid("pair", device)) return 4097;
        if (isPaired(device)) return 0;
        return device.createBond() ? 0 : 8198;
    }

    /** The removal goes through the hidden BluetoothDevice.removeBond. */
    @Override
    public int unPair(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("unPair", device)) return 4097;
        try {
            Object removed = device.getClass().getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(removed) ? 0 : 8198;
        } catch (Exception e) {
            return 4116;
        }
    }

    @Override
    public boolean isPairing(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDING;
    }

    @Override
    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public boolean tryToPair(BluetoothDevice device) {
        return pair(device) == 0;
    }

    @Override
    public boolean tryToPair(BluetoothDevice device, int transport) {
        return pair(device, transport) == 0;
    }

    @Override
    public boolean tryToUnPair(BluetoothDevice device) {
        return unPair(device) == 0;
    }

    @Override
    public List<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || isBtConnectPermissionDenied()) return new ArrayList<>();
        return new ArrayList<>(adapter.getBondedDevices());
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            mContext.unregisterReceiver(bondReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        listenerHelper.release();
    }
}
