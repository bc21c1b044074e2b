// Stand-in for the JieLi SDK's BluetoothOption (the SDK's settings), written from its callers.
package com.jieli.bluetooth.bean;

import android.bluetooth.le.ScanSettings;

import com.jieli.bluetooth.constant.BluetoothConstant;

import java.util.UUID;

public class BluetoothOption {
    /** 0: BLE, 1: SPP, 2: GATT over BR/EDR. */
    private int priority = 0;
    private boolean reconnect = true;
    private long reconnectDelay = 1000;
    private int mtu = 20;
    private boolean useMultiDevice = false;
    private boolean useDeviceAuth = true;
    private boolean useBleBondWay = false;
    private boolean mandatoryUseBLE = false;
    private boolean autoConnectBle = false;
    private boolean enterLowPowerMode = false;
    private boolean skipNoNameDev = false;
    private int bleScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    /** 0: every device found is reported as is. */
    private int bleScanStrategy = 0;
    private UUID bleServiceUUID = BluetoothConstant.UUID_SERVICE;
    private UUID bleWriteUUID = BluetoothConstant.UUID_WRITE;
    private UUID bleNotificationUUID = BluetoothConstant.UUID_NOTIFICATION;
    private UUID sppUUID = BluetoothConstant.UUID_SPP;

    public static BluetoothOption createDefaultOption() {
        return new BluetoothOption();
    }

    public int getPriority() {
        return priority;
    }

    public BluetoothOption setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public BluetoothOption setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    public int getMtu() {
        return mtu;
    }

    public BluetoothOption setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public boolean isUseMultiDevice() {
        return useMultiDevice;
    }

    public BluetoothOption setUseMultiDevice(boolean useMultiDevice) {
        this.useMultiDevice = useMultiDevice;
        return this;
    }

    public boolean isUseDeviceAuth() {
        return useDeviceAuth;
    }

    public BluetoothOption setUseDeviceAuth(boolean useDeviceAuth) {
        this.useDeviceAuth = useDeviceAuth;
        return this;
    }

    public boolean isUseBleBondWay() {
        return useBleBondWay;
    }

    public boolean isMandatoryUseBLE() {
        return mandatoryUseBLE;
    }

    public boolean isAutoConnectBle() {
        return autoConnectBle;
    }

    public boolean isEnterLowPowerMode() {
        return enterLowPowerMode;
    }

    public boolean isSkipNoNameDev() {
        return skipNoNameDev;
    }

    public int getBleScanMode() {
        return bleScanMode;
    }

    public int getBleScanStrategy() {
        return bleScanStrategy;
    }

    public UUID getBleServiceUUID() {
        return bleServiceUUID;
    }

    public UUID getBleWriteUUID() {
        return bleWriteUUID;
    }

    public UUID getBleNotificationUUID() {
        return bleNotificationUUID;
    }

    public UUID getSppUUID() {
        return sppUUID;
    }

    @Override
    public String toString() {
        return "BluetoothOption{" +
                "priority=" + priority +
                ", reconnect=" + reconnect +
                ", mtu=" + mtu +
                ", useMultiDevice=" + useMultiDevice +
                ", useDeviceAuth=" + useDeviceAuth +
                ", mandatoryUseBLE=" + mandatoryUseBLE +
                '}';
    }
}
