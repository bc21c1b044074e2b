/*
 * A parameter set made of the DataParams type, version and limits plus a payload array. The
 * payload's length and CRC are derived from it on each call.
 */
package com.jieli.bluetooth.bean.data;

import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CryptoUtil;

public class SendParams extends DataParams {

    private final byte[] data;

    public SendParams(int dataType, int version, int sendLimit, int receiveLimit, byte[] data) {
        super(1, dataType, version, sendLimit, receiveLimit);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public short getDataCrc() {
        // A null payload gives a CRC of 0, and getDataLen then gives 0. Otherwise CRC16 runs over
        // the whole array with 0 as its second argument, recomputed on every call.
        return null == data ? 0 : CryptoUtil.CRC16(data, (short) 0);
    }

    public int getDataLen() {
        return null == data ? 0 : data.length;
    }

    @Override
    public String toString() {
        return "SendParams{" +
                "data=" + CHexConver.bytesToStr(data) +
                ", dataType=" + getDataType() +
                ", version=" + getVersion() +
                ", sendLimit=" + getSendLimit() +
                ", receiveLimit=" + getReceiveLimit() +
                '}';
    }
}
