/*
 * Wraps a SendParams with a callback and two mutable cursors, seq and offset, which callers set
 * and release resets.
 */
package com.jieli.bluetooth.bean.data;

import com.jieli.bluetooth.interfaces.rcsp.data.OnDataEventCallback;

public class SendDataCache extends SendParams {

    private final OnDataEventCallback callback;
    /**
     * -1 marks that no sequence number is assigned; release restores this value.
     */
    private int seq = -1;
    private int offset;

    public SendDataCache(SendParams sendParams, OnDataEventCallback callback) {
        // Copies the source's fields, including the same data array that getData returns, so both
        // objects share the bytes.
        super(sendParams.getDataType(), sendParams.getVersion(), sendParams.getSendLimit(), sendParams.getReceiveLimit(), sendParams.getData());
        this.callback = callback;
        this.offset = 0;
    }

    public OnDataEventCallback getCallback() {
        return callback;
    }

    public int getOffset() {
        return offset;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Resets only the cursors to their constructor values; data and callback stay, so the cache
     * can be reused.
     */
    public void release() {
        seq = -1;
        offset = 0;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public String toString() {
        return "SendDataCache{" +
                "callback=" + callback +
                ", seq=" + seq +
                ", offset=" + offset +
                '}';
    }
}
