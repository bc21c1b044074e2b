// Stand-in for the JieLi SDK's DataParams (base of data transfer parameters), written from its callers.
package com.jieli.bluetooth.bean.data;

public class DataParams {
    /** 1: send (SendParams), 0: read (ReadParams). */
    private final int way;
    private final int dataType;
    private final int version;
    private final int sendLimit;
    private final int receiveLimit;

    public DataParams(int way, int dataType, int version, int sendLimit, int receiveLimit) {
        this.way = way;
        this.dataType = dataType;
        this.version = version;
        this.sendLimit = sendLimit;
        this.receiveLimit = receiveLimit;
    }

    public int getWay() {
        return way;
    }

    public int getDataType() {
        return dataType;
    }

    public int getVersion() {
        return version;
    }

    public int getSendLimit() {
        return sendLimit;
    }

    public int getReceiveLimit() {
        return receiveLimit;
    }
}
