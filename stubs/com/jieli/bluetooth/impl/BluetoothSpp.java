// Stand-in for the JieLi SDK's BluetoothSpp (SPP links over RFCOMM sockets), written from its callers.
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.spp.SppDevice;
import com.jieli.bluetooth.impl.callback.OnBtSppListenerHelper;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothSpp;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtSppListener;
import com.jieli.bluetooth.tool.spp.ConnectionSppThread;
import com.jieli.bluetooth.tool.spp.ReceiveSppDataThread;
import com.jieli.bluetooth.utils.BluetoothUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ConnectionSppThread opens the socket and a ReceiveSppDataThread reads it; states go to the
 * listeners as ConnectionSppThread reports them (1 connected, 2 failed, 3 connecting, 0 closed).
 */
public class BluetoothSpp extends BluetoothBase implements IBluetoothSpp {
    private final IBluetoothPair pair;
    private final OnBtSppListenerHelper listenerHelper = new OnBtSppListenerHelper();
    private final Map<String, SppDevice> sppDevices = new ConcurrentHashMap<>();
    private volatile BluetoothDevice connectingDevice;
    private volatile BluetoothDevice connectedDevice;

    private final OnThreadStateListener threadStateListener = new OnThreadStateListener() {
        @Override
        public void onStart(long id, String name) {
        }

        @Override
        public void onEnd(long id, String name) {
            connectingDevice = null;
        }
    };

    private final ReceiveSppDataThread.OnReceiveListener receiveListener = new ReceiveSppDataThread.OnReceiveListener() {
        @Override
        public void onData(BluetoothDevice device, UUID uuid, byte[] data) {
            listenerHelper.onSppDataNotify(device, uuid, data);
        }

        @Override
        public void onClosed(BluetoothDevice device, UUID uuid) {
            updateState(device, uuid, 0, null);
        }
    };

    public BluetoothSpp(Context context, IBluetoothPair pair, BluetoothOption option) {
        super(context, option);
        this.pair = pair;
    }

    @Override
    public String getFunctionType() {
        return "spp";
    }

    @Override
    public void addOnBtSppListener(OnBtSppListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public void removeOnBtSppListener(OnBtSppListener listener) {
        listenerHelper.removeListener(listener);
    }

    private SppDevice sppDevice(BluetoothDevice device) {
        SppDevice sppDevice = sppDevices.get(device.getAddress());
        if (sppDevice == null) {
            sppDevice = new SppDevice(device);
            sppDevices.put(device.getAddress(), sppDevice);
        }
        return sppDevice;
    }

    private void updateState(BluetoothDevice device, UUID uuid, int state, BluetoothSocket socket) {
        SppDevice sppDevice = sppDevice(device);
        sppDevice.setConnection(uuid, state);
        if (state == 1 && socket != null) {
            ReceiveSppDataThread thread = new ReceiveSppDataThread(socket, uuid, receiveListener);
            sppDevice.setReceiveSppDataThread(thread);
            thread.start();
            connectedDevice = device;
        }
        if (state == 0 || state == 2) {
            sppDevice.reset();
            sppDevices.remove(device.getAddress());
            if (BluetoothUtil.deviceEquals(device, connectedDevice)) connectedDevice = null;
        }
        runInMainThread(() -> listenerHelper.onSppConnection(device, state));
    }

    /** 0 when the connection started, 4097 for an unusable device, 8200 while one is running. */
    @Override
    public int connectSPPDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("connectSPPDevice", device)) return 4097;
        if (isConnectedSppDevice(device)) return 0;
        if (connectingDevice != null) return 8200;
        connectingDevice = device;
        new ConnectionSppThread(mContext, device, mBluetoothOption.getSppUUID(), threadStateListener,
                (dev, uuid, status, socket) -> updateState(dev, uuid, status, socket)).start();
        return 0;
    }

    @Override
    public boolean disconnectSPPDevice(BluetoothDevice device) {
        if (device == null || !sppDevices.containsKey(device.getAddress())) return false;
        updateState(device, mBluetoothOption.getSppUUID(), 0, null);
        return true;
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        return writeDataToSppDevice(device, mBluetoothOption.getSppUUID(), data);
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice device, UUID uuid, byte[] data) {
        if (device == null || data == null) return false;
        SppDevice sppDevice = sppDevices.get(device.getAddress());
        BluetoothSocket socket = sppDevice == null ? null : sppDevice.getSocket(uuid);
        if (socket == null) return false;
        try {
            socket.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public BluetoothDevice getSppConnectingDevice() {
        return connectingDevice;
    }

    @Override
    public boolean isSppConnecting() {
        return connectingDevice != null;
    }

    @Override
    public List<BluetoothDevice> getConnectedSppDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        for (SppDevice sppDevice : sppDevices.values()) {
            if (sppDevice.isSppConnected()) list.add(sppDevice.getDevice());
        }
        return list;
    }

    @Override
    public void setConnectedSppDevice(BluetoothDevice device) {
        connectedDevice = device;
    }

    @Override
    public BluetoothDevice getConnectedSPPDevice() {
        return connectedDevice;
    }

    @Override
    public boolean isConnectedSppDevice(BluetoothDevice device) {
        if (device == null) return false;
        SppDevice sppDevice = sppDevices.get(device.getAddress());
        return sppDevice != null && sppDevice.isSppConnected();
    }

    @Override
    public void destroy() {
        super.destroy();
        for (SppDevice sppDevice : sppDevices.values()) sppDevice.reset();
        sppDevices.clear();
        listenerHelper.release();
    }
}
