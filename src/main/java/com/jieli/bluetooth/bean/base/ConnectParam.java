/*
 * Base for connection settings: a protocol fixed at construction and a timeout that callers may
 * change later. When no timeout is given, it defaults to 30 * 1000 = 30000.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.constant.BluetoothConstant;

/**
 * 连接参数
 */
public abstract class ConnectParam {
    private final int protocol;
    protected long timeout;

    public ConnectParam(int protocol) {
        this(protocol, 30 * 1000L);
    }

    public int getProtocol() {
        return protocol;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Only the timeout can change after construction, because protocol is final; the method
     * returns this for chaining.
     */
    public ConnectParam setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public String toString() {
        return "ConnectParam{" +
                "protocol=" + BluetoothConstant.printProtocolType(protocol) +
                ", timeout=" + timeout +
                '}';
    }

    public ConnectParam(int protocol, long timeout) {
        this.protocol = protocol;
        this.timeout = timeout;
    }
}
