/*
 * Tracks runtime state for one BLE device: its GATT handle, negotiated MTU, connection state,
 * in-use flag, reconnect count and connect time, alongside the BleConnectParam it was created
 * with. Equality and hash follow the wrapped BluetoothDevice only. setConnection drives the
 * counters: the value 1 clears reconnectCount and the param's retry count, and any other value
 * clears the in-use flag. isOverReconnectLimit increments reconnectCount on every call.
 */
package com.jieli.bluetooth.bean.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.utils.BluetoothUtil;

/**
 * BLE设备对象
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final BleConnectParam param;
    private BluetoothGatt bluetoothGatt;
    private int bleMtu = 20;
    private int connection = 0;
    private boolean isUsing;
    private int reconnectCount;
    private long connectTime;

    public BleDevice(BluetoothDevice device, BleConnectParam param) {
        this.device = device;
        this.param = param;
        // Each new device starts the param's retry count at zero, including a param reused from an
        // earlier device.
        param.resetRetryCount();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BleDevice)) return false;
        return device.equals(((BleDevice) o).device);
    }

    public int getBleMtu() {
        return bleMtu;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public int getConnection() {
        return connection;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BleConnectParam getParam() {
        return param;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    /**
     * 判断配置参数是否使用EDR的GATT方式进行连接
     *
     * @return true: 是， false: 否
     */
    public boolean isConnectGattOverBrEdr() {
        // The default param transport is TRANSPORT_LE, so this is false unless setTransport chose
        // BR/EDR.
        return param.getTransport() == BluetoothDevice.TRANSPORT_BREDR;
    }

    /**
     * 判断设备是否连接
     *
     * @return true: 是， false: 否
     */
    public boolean isConnected() {
        // Only the value 1 counts as connected; any other value is treated as not connected.
        return connection == 1;
    }

    /**
     * 累加重连次数并判断是否达到重连次数上限
     * @return true:  达到， false: 未达到
     */
    public boolean isOverReconnectLimit() {
        // The count rises before the check, so with RETRY_TIMES equal to N the Nth call returns
        // true.
        reconnectCount++;
        return reconnectCount >= BluetoothConstant.RETRY_TIMES;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public BleDevice setBleMtu(int bleMtu) {
        // Values below 128 are kept, while 128 or more lose 6, so 23 stays 23 and 247 becomes 241.
        this.bleMtu = bleMtu < 128 ? bleMtu : bleMtu - 6;
        return this;
    }

    public BleDevice setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
        return this;
    }

    public BleDevice setConnectTime(long connectTime) {
        this.connectTime = connectTime;
        return this;
    }

    public BleDevice setConnection(int connection) {
        this.connection = connection;
        // Reaching the connected state clears both the device reconnect count and the param retry
        // count, so the next failure starts from a full budget.
        if (connection == 1) {
            reconnectCount = 0;
            param.resetRetryCount();
        } else {
            // Any state other than connected also ends usage of the device.
            setUsing(false);
        }
        return this;
    }

    public BleDevice setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
        return this;
    }

    public BleDevice setUsing(boolean using) {
        isUsing = using;
        return this;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "device=" + device +
                ", \nparam=" + param +
                ", \nbluetoothGatt=" + bluetoothGatt +
                ", bleMtu=" + bleMtu +
                ", connection=" + BluetoothUtil.printBtConnection(connection) +
                ", isUsing=" + isUsing +
                '}';
    }
}
