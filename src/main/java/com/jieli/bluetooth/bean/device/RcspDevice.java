/*
 * Tracks one device by its address, together with a connection-state number and the IDataHandler
 * that serves it. Equality and hashing depend on the address alone, so the mutable state can
 * change while the object is held as a map key or set element.
 */
package com.jieli.bluetooth.bean.device;

import com.jieli.bluetooth.tool.handler.IDataHandler;

import java.util.Objects;

/**
 * RCSP设备信息类
 */
public class RcspDevice {

    private final String mac; //地址
    private int connection; //连接状态
    private IDataHandler dataHandler; //数据处理器

    public RcspDevice(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RcspDevice device = (RcspDevice) o;
        // Objects.equals also makes two devices with null addresses equal.
        return Objects.equals(mac, device.mac);
    }

    public int getConnection() {
        return connection;
    }

    public IDataHandler getDataHandler() {
        return dataHandler;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public int hashCode() {
        // Hashes only mac, which keeps hashCode consistent with equals.
        return Objects.hash(mac);
    }

    public RcspDevice setConnection(int connection) {
        this.connection = connection;
        return this;
    }

    public RcspDevice setDataHandler(IDataHandler dataHandler) {
        this.dataHandler = dataHandler;
        return this;
    }

    @Override
    public String toString() {
        return "RcspDevice{" +
                "mac='" + mac + '\'' +
                ", connection=" + connection +
                ", dataHandler=" + dataHandler +
                '}';
    }
}
