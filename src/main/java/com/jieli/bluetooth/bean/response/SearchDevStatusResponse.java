/*
 * Decodes a find-device status payload one byte at a time. The first byte becomes the inherited
 * result, followed by op, a two-byte timeout, way and player. Each field past the end of the
 * payload keeps 0, and a null or empty payload gives result -1.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * 查找设备状态
 */
public class SearchDevStatusResponse extends SearchDevResponse {
    private int op;
    private int timeout;
    private int way;
    private int player;


    public SearchDevStatusResponse(int result) {
        super(result);
    }

    public int getOp() {
        return op;
    }

    public int getPlayer() {
        return player;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getWay() {
        return way;
    }

    public SearchDevStatusResponse setOp(int op) {
        this.op = op;
        return this;
    }

    public SearchDevStatusResponse setPlayer(int player) {
        this.player = player;
        return this;
    }

    public SearchDevStatusResponse setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SearchDevStatusResponse setWay(int way) {
        this.way = way;
        return this;
    }

    @Override
    public String toString() {
        return "SearchDevStatusResponse{" +
                "type=" + getResult() +
                ", op=" + op +
                ", timeout=" + timeout +
                ", way=" + way +
                ", player=" + player +
                "} ";
    }

    public SearchDevStatusResponse(byte[] data) {
        // The check is inline because super must come first. For example, {0x01} gives result 1
        // and leaves every other field 0.
        super(data == null || data.length == 0 ? -1 : CHexConver.byteToInt(data[0]));
        if (data != null) {
            // Hands the full raw payload to CommonResponse through setRawData before the fields
            // are read.
            setRawData(data);
            // Each length guard reads a field only when its bytes exist. A 3-byte payload sets op
            // but leaves timeout 0, because timeout needs indices 2 and 3.
            if (data.length > 1) {
                op = CHexConver.byteToInt(data[1]);
            }
            if (data.length > 3) {
                // Joins bytes 2 and 3 with CHexConver.bytesToInt, and that helper sets the byte
                // order.
                timeout = CHexConver.bytesToInt(data[2], data[3]);
            }
            if (data.length > 4) {
                way = CHexConver.byteToInt(data[4]);
            }
            if (data.length > 5) {
                player = CHexConver.byteToInt(data[5]);
            }
        }
    }
}
