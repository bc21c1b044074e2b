// Stand-in for the JieLi SDK's NotifyAdvInfoParam (the broadcast info the earbuds push), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * [vid 2][uid 2][pid 2][device type][version][classic address 6][seq][action][left][right][case];
 * in each battery byte bit 7 is the charging flag and bits 0-6 the level.
 */
public class NotifyAdvInfoParam extends BaseParameter {
    private static final int LENGTH = 20;
    private int vid;
    private int uid;
    private int pid;
    private int deviceType;
    private int version;
    private String edrAddr;
    private int seq;
    private int action;
    private int leftDeviceQuantity;
    private boolean leftCharging;
    private int rightDeviceQuantity;
    private boolean rightCharging;
    private int chargingBinQuantity;
    private boolean deviceCharging;

    /**
     * @return the bytes read, 0 when fewer than 20 are given
     */
    public int parseData(byte[] data) {
        setParamData(data);
        if (data == null || data.length < LENGTH) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        vid = buffer.getShort() & 0xFFFF;
        uid = buffer.getShort() & 0xFFFF;
        pid = buffer.getShort() & 0xFFFF;
        deviceType = buffer.get() & 0xFF;
        version = buffer.get() & 0xFF;
        byte[] address = new byte[6];
        buffer.get(address);
        edrAddr = CHexConver.hexDataCovetToAddress(address);
        seq = buffer.get() & 0xFF;
        action = buffer.get() & 0xFF;
        int left = buffer.get();
        int right = buffer.get();
        int box = buffer.get();
        leftDeviceQuantity = left & 0x7F;
        leftCharging = CHexConver.readBitValue(left, 7);
        rightDeviceQuantity = right & 0x7F;
        rightCharging = CHexConver.readBitValue(right, 7);
        chargingBinQuantity = box & 0x7F;
        deviceCharging = CHexConver.readBitValue(box, 7);
        return LENGTH;
    }

    public int getVid() {
        return vid;
    }

    public int getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getVersion() {
        return version;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public int getSeq() {
        return seq;
    }

    public int getAction() {
        return action;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }
}
