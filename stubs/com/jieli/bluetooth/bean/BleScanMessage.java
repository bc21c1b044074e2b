// Stand-in for the JieLi SDK's BleScanMessage (what a BLE advertisement tells about a device), written from its callers.
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.utils.CHexConver;

public class BleScanMessage {
    private byte[] rawData;
    private int rssi;
    private boolean enableConnect;
    private boolean showDialog;
    private int connectWay;
    private String edrAddr;
    private String otaBleAddress;
    private boolean OTA;
    private boolean supportLeAudio;
    private boolean leAudioConnected;
    private boolean reuseLeAudioAddress;

    public byte[] getRawData() {
        return rawData;
    }

    public BleScanMessage setRawData(byte[] rawData) {
        this.rawData = rawData;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public BleScanMessage setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public boolean isEnableConnect() {
        return enableConnect;
    }

    public BleScanMessage setEnableConnect(boolean enableConnect) {
        this.enableConnect = enableConnect;
        return this;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public BleScanMessage setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public int getConnectWay() {
        return connectWay;
    }

    public BleScanMessage setConnectWay(int connectWay) {
        this.connectWay = connectWay;
        return this;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public BleScanMessage setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
        return this;
    }

    public String getOtaBleAddress() {
        return otaBleAddress;
    }

    public BleScanMessage setOtaBleAddress(String otaBleAddress) {
        this.otaBleAddress = otaBleAddress;
        return this;
    }

    public boolean isOTA() {
        return OTA;
    }

    public BleScanMessage setOTA(boolean OTA) {
        this.OTA = OTA;
        return this;
    }

    public boolean isSupportLeAudio() {
        return supportLeAudio;
    }

    public BleScanMessage setSupportLeAudio(boolean supportLeAudio) {
        this.supportLeAudio = supportLeAudio;
        return this;
    }

    public boolean isLeAudioConnected() {
        return leAudioConnected;
    }

    public BleScanMessage setLeAudioConnected(boolean leAudioConnected) {
        this.leAudioConnected = leAudioConnected;
        return this;
    }

    public boolean isReuseLeAudioAddress() {
        return reuseLeAudioAddress;
    }

    public BleScanMessage setReuseLeAudioAddress(boolean reuseLeAudioAddress) {
        this.reuseLeAudioAddress = reuseLeAudioAddress;
        return this;
    }

    @Override
    public String toString() {
        return "BleScanMessage{rssi=" + rssi + ", enableConnect=" + enableConnect + ", connectWay=" + connectWay +
                ", edrAddr=" + edrAddr + ", rawData=" + CHexConver.byte2HexStr(rawData) + '}';
    }
}
