// Stand-in for the JieLi SDK's BluetoothBrEdr (the classic A2DP and HFP links), written from its callers.
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.impl.callback.OnBrEdrListenerHelper;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBrEdr;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBrEdrListener;

/**
 * Works through the A2DP and headset profile proxies; connecting, disconnecting and picking the
 * active device use their hidden methods, so they may be refused where those are not reachable.
 */
@SuppressLint("MissingPermission")
public class BluetoothBrEdr extends BluetoothBase implements IBluetoothBrEdr {
    private final IBluetoothPair pair;
    private final OnBrEdrListenerHelper listenerHelper = new OnBrEdrListenerHelper();
    private BluetoothA2dp a2dp;
    private BluetoothHeadset headset;
    private BluetoothDevice connectingDevice;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) a2dp = (BluetoothA2dp) proxy;
            if (profile == BluetoothProfile.HEADSET) headset = (BluetoothHeadset) proxy;
            listenerHelper.onEdrService(true, profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) a2dp = null;
            if (profile == BluetoothProfile.HEADSET) headset = null;
            listenerHelper.onEdrService(false, profile, null);
        }
    };

    public BluetoothBrEdr(Context context, IBluetoothPair pair, BluetoothOption option) {
        super(context, option);
        this.pair = pair;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        }
    }

    @Override
    public String getFunctionType() {
        return "br/edr";
    }

    @Override
    public void addOnBrEdrListener(OnBrEdrListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public void removeOnBrEdrListener(OnBrEdrListener listener) {
        listenerHelper.removeListener(listener);
    }

    /**
     * Bonds first when needed, then connects the profiles; 0 when started, 4097 for an unusable
     * device, 8198 when refused.
     */
    @Override
    public int connectBrEdrDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("connectBrEdrDevice", device)) return 4097;
        if (!pair.isPaired(device)) return pair.pair(device);
        connectingDevice = device;
        boolean started = connectByProfiles(device);
        connectingDevice = null;
        return started ? 0 : 8198;
    }

    @Override
    public boolean isBrEdrConnecting() {
        return connectingDevice != null;
    }

    @Override
    public BluetoothDevice getConnectingBrEdrDevice() {
        return connectingDevice;
    }

    @Override
    public BluetoothDevice getActivityBluetoothDevice() {
        return (BluetoothDevice) callHidden(a2dp, "getActiveDevice", null);
    }

    @Override
    public boolean setActivityBluetoothDevice(BluetoothDevice device) {
        return Boolean.TRUE.equals(callHidden(a2dp, "setActiveDevice", device));
    }

    @Override
    public boolean connectByProfiles(BluetoothDevice device) {
        boolean a2dpStarted = connectByA2dp(device);
        boolean hfpStarted = connectByHfp(device);
        return a2dpStarted || hfpStarted;
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        boolean a2dpDone = disconnectFromA2dp(device);
        boolean hfpDone = disconnectFromHfp(device);
        return a2dpDone || hfpDone;
    }

    /** Connected if either profile is, else connecting if either is. */
    @Override
    public int isConnectedByProfile(BluetoothDevice device) {
        int a2dpState = isConnectedByA2dp(device);
        int hfpState = isConnectedByHfp(device);
        if (a2dpState == BluetoothProfile.STATE_CONNECTED || hfpState == BluetoothProfile.STATE_CONNECTED) {
            return BluetoothProfile.STATE_CONNECTED;
        }
        return Math.max(a2dpState, hfpState);
    }

    @Override
    public boolean connectByA2dp(BluetoothDevice device) {
        return Boolean.TRUE.equals(callHidden(a2dp, "connect", device));
    }

    @Override
    public boolean disconnectFromA2dp(BluetoothDevice device) {
        return Boolean.TRUE.equals(callHidden(a2dp, "disconnect", device));
    }

    @Override
    public int isConnectedByA2dp(BluetoothDevice device) {
        return a2dp == null || device == null ? BluetoothProfile.STATE_DISCONNECTED : a2dp.getConnectionState(device);
    }

    @Override
    public boolean connectByHfp(BluetoothDevice device) {
        return Boolean.TRUE.equals(callHidden(headset, "connect", device));
    }

    @Override
    public boolean disconnectFromHfp(BluetoothDevice device) {
        return Boolean.TRUE.equals(callHidden(headset, "disconnect", device));
    }

    @Override
    public int isConnectedByHfp(BluetoothDevice device) {
        return headset == null || device == null ? BluetoothProfile.STATE_DISCONNECTED : headset.getConnectionState(device);
    }

    private Object callHidden(BluetoothProfile proxy, String method, BluetoothDevice device) {
        if (proxy == null) return null;
        try {
            if (device == null) return proxy.getClass().getMethod(method).invoke(proxy);
            return proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (a2dp != null) adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            if (headset != null) adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        listenerHelper.release();
    }
}
