// Stand-in for the JieLi SDK's DevBroadcastMsg (the broadcast info of TWS earbuds), written from its callers.
package com.jieli.bluetooth.bean.device;

public class DevBroadcastMsg {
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

    public int getVid() {
        return vid;
    }

    public DevBroadcastMsg setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public DevBroadcastMsg setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public int getPid() {
        return pid;
    }

    public DevBroadcastMsg setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public DevBroadcastMsg setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public DevBroadcastMsg setVersion(int version) {
        this.version = version;
        return this;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public DevBroadcastMsg setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
        return this;
    }

    public int getSeq() {
        return seq;
    }

    public DevBroadcastMsg setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public int getAction() {
        return action;
    }

    public DevBroadcastMsg setAction(int action) {
        this.action = action;
        return this;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public DevBroadcastMsg setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
        return this;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public DevBroadcastMsg setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
        return this;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public DevBroadcastMsg setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
        return this;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public DevBroadcastMsg setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
        return this;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public DevBroadcastMsg setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
        return this;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public DevBroadcastMsg setDeviceCharging(boolean deviceCharging) {
        this.deviceCharging = deviceCharging;
        return this;
    }

    @Override
    public String toString() {
        return "DevBroadcastMsg{vid=" + vid + ", uid=" + uid + ", pid=" + pid + ", edrAddr=" + edrAddr + ", seq=" + seq +
                ", action=" + action + ", left=" + leftDeviceQuantity + ", right=" + rightDeviceQuantity + ", case=" + chargingBinQuantity + '}';
    }
}
