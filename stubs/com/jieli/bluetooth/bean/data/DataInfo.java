// Stand-in for the JieLi SDK's DataInfo (base of queued send/receive data), written from its callers.
package com.jieli.bluetooth.bean.data;

public class DataInfo {
    /** 0: data to send, 1: data received. */
    private final int type;

    public DataInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
