/*
 * An immutable parameter set: the DataParams type, version and limits, plus a data length and a
 * CRC value.
 */
package com.jieli.bluetooth.bean.data;

public class ReadParams extends DataParams {

    private final int dataLen;   //数据大小
    private final short crc;      //数据校验

    public ReadParams(int dataType, int version, int sendLimit, int receiveLimit,int  dataLen, short crc) {
        // Passes 0 as the first DataParams argument, where SendParams passes 1. dataLen and crc
        // are stored as given and not checked here.
        super(0, dataType, version, sendLimit, receiveLimit);
        this.dataLen = dataLen;
        this.crc = crc;
    }

    public short getCrc() {
        return crc;
    }

    public int getDataLen() {
        return dataLen;
    }

    @Override
    public String toString() {
        return "ReadParams{" +
                "dataLen=" + dataLen +
                ", crc=" + crc +
                ", dataType=" + getDataType() +
                ", version=" + getVersion() +
                ", sendLimit=" + getSendLimit() +
                ", receiveLimit=" + getReceiveLimit() +
                "} ";
    }
}
