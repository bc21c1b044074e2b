/*
 * Holds the options for one BLE connection: reconnect and retry behaviour, MTU, PHY, transport,
 * bonding mode and the characteristics to use. Construction registers the default service's write
 * and notify characteristics as primary, and setCommunicationUUID appends further pairs; entries
 * with the same service and characteristic UUIDs are skipped. Setters return this for chaining.
 * retryCount is mutable state: canRetry increments it on every call and resetRetryCount clears it,
 * which BleDevice does when it is constructed and when its connection becomes connected.
 */
package com.jieli.bluetooth.bean.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.jieli.bluetooth.bean.base.ConnectParam;
import com.jieli.bluetooth.constant.BluetoothConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE连接的设置参数类
 */
public class BleConnectParam extends ConnectParam {
    private boolean reconnect = true;                                  //是否进行断开后的重连
    private boolean isMandatoryUseBLE = false;                         //是否强制使用BLE
    /**
     * Defaults to 20; setMtu stores any value without a range check.
     */
    private int mtu = 20;
    private final List<BleCharacteristic> bleCharacteristics = new ArrayList<>();
    private boolean isUseBleBondWay = false; // 是否使用蓝牙配对的方式进行连接。true:配对方式连接，false:不配对方式进行连接
    @Deprecated
    private boolean isAutoConnectBle = false; //是否回连时自动连接BLE
    private int preferredPhy = BluetoothDevice.PHY_LE_1M_MASK;
    private int transport = BluetoothDevice.TRANSPORT_LE;
    /**
     * Zero unless setReconnectDelay is called.
     */
    private long reconnectDelay; //重连间隔时间
    /**
     * With the default limit of 1 and a count starting at 0, the first canRetry call returns true
     * and the second returns false.
     */
    private int retryLimit = 1; //失败重试次数
    private int retryCount;  //失败重试计数

    public BleConnectParam() {
        // Uses a connect timeout of 30000.
        this(30000L);
    }

    public BleConnectParam(long connectTimeout) {
        super(0, connectTimeout);
        // Registers the default communication characteristics, so the list is never empty after
        // construction. Later setCommunicationUUID calls add to this list rather than replace it.
        setCommunicationUUID(BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE,
                BluetoothConstant.UUID_NOTIFICATION);
    }

    public void addBleCharacteristic(BleCharacteristic bleCharacteristic) {
        // contains uses BleCharacteristic.equals, so a later entry with the same UUIDs but a
        // different property mask is ignored and the first entry is kept.
        if (!bleCharacteristics.contains(bleCharacteristic)) {
            bleCharacteristics.add(bleCharacteristic);
        }
    }

    public boolean canRetry() {
        // The count is incremented before the comparison, so every call uses up one attempt, even
        // when the result is false. Only resetRetryCount brings it back to zero.
        retryCount++;
        return retryCount <= retryLimit;
    }

    public List<BleCharacteristic> getBleCharacteristicList(int requiredProperty) {
        List<BleCharacteristic> list = new ArrayList<>();
        for (BleCharacteristic bleCharacteristic : getBleCharacteristics()) {
            // hasProperty needs every requested bit, so a combined mask such as WRITE |
            // WRITE_NO_RESPONSE selects only characteristics that declare both flags.
            if (bleCharacteristic.hasProperty(requiredProperty)) {
                list.add(bleCharacteristic);
            }
        }
        return list;
    }

    public List<BleCharacteristic> getBleCharacteristics() {
        // Returns the internal list itself, so changes made by callers affect this parameter
        // object.
        return bleCharacteristics;
    }

    public List<BleCharacteristic> getBleNotifictionCharacteristicList() {
        List<BleCharacteristic> list = new ArrayList<>();
        // Notify matches come first, then indicate matches; a characteristic flagged with both
        // appears twice.
        list.addAll(getBleCharacteristicList(BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        list.addAll(getBleCharacteristicList(BluetoothGattCharacteristic.PROPERTY_INDICATE));
        return list;
    }

    public int getMtu() {
        return mtu;
    }

    public int getPreferredPhy() {
        return preferredPhy;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getTransport() {
        return transport;
    }

    public boolean isMandatoryUseBLE() {
        return isMandatoryUseBLE;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }

    @Deprecated
    public boolean isAutoConnectBle() {
        return isAutoConnectBle;
    }

    public boolean isUseBleBondWay() {
        return isUseBleBondWay;
    }

    @Deprecated
    public BleConnectParam setAutoConnectBle(boolean autoConnectBle) {
        isAutoConnectBle = autoConnectBle;
        return this;
    }

    public BleConnectParam setCommunicationUUID(UUID serviceUUID, UUID writeUUID, UUID notificationUUID) {
        // The notify characteristic is added before the write one, and both are marked primary.
        addBleCharacteristic(new BleCharacteristic(serviceUUID, notificationUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
        // The write entry's mask is 0x04 | 0x08 = 0x0C, so it is found by either write flag alone
        // or by both together.
        addBleCharacteristic(new BleCharacteristic(serviceUUID, writeUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE, true));
        return this;
    }

    public BleConnectParam setMandatoryUseBLE(boolean mandatoryUseBLE) {
        isMandatoryUseBLE = mandatoryUseBLE;
        return this;
    }

    public BleConnectParam setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public BleConnectParam setPreferredPhy(int preferredPhy) {
        this.preferredPhy = preferredPhy;
        return this;
    }

    public BleConnectParam setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    public BleConnectParam setReconnectDelay(long reconnectDelay) {
        this.reconnectDelay = reconnectDelay;
        return this;
    }

    public BleConnectParam setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
        return this;
    }

    public BleConnectParam setTransport(int transport) {
        this.transport = transport;
        return this;
    }

    public BleConnectParam setUseBleBondWay(boolean useBleBondWay) {
        isUseBleBondWay = useBleBondWay;
        return this;
    }

    @Override
    public String toString() {
        return "BleConnectParam{" +
                "reconnect=" + reconnect +
                ", isMandatoryUseBLE=" + isMandatoryUseBLE +
                ", mtu=" + mtu +
                ",\n bleCharacteristics=" + bleCharacteristics +
                ",\n isUseBleBondWay=" + isUseBleBondWay +
                ", isAutoConnectBle=" + isAutoConnectBle +
                ", preferredPhy=" + BluetoothConstant.printPhyMask(preferredPhy) +
                ", transport=" + BluetoothConstant.printBleTransport(transport) +
                ", reconnectDelay=" + reconnectDelay +
                ", retryLimit=" + retryLimit +
                ", retryCount=" + retryCount +
                '}';
    }
}
