// Stand-in for the JieLi SDK's DeviceInfo (the device info of a connected device, with the state the SDK adds), written from its callers.
package com.jieli.bluetooth.bean.device;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.bean.translation.TranslationMode;

public class DeviceInfo extends TargetInfoResponse {
    /** 1 while a call is active. */
    private int phoneStatus;
    private boolean rtcEnable;
    private TranslationMode translationMode;
    private DeviceStateData deviceStateData;

    public DeviceInfo() {
    }

    /**
     * Made from the raw bytes of a device info reply.
     */
    public DeviceInfo(TargetInfoResponse response) {
        if (response == null) return;
        setRawData(response.getRawData());
        parseData(response.getRawData());
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public DeviceInfo setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
        return this;
    }

    public boolean isRTCEnable() {
        return rtcEnable;
    }

    public DeviceInfo setRTCEnable(boolean rtcEnable) {
        this.rtcEnable = rtcEnable;
        return this;
    }

    public TranslationMode getTranslationMode() {
        return translationMode;
    }

    public void setTranslationMode(TranslationMode translationMode) {
        this.translationMode = translationMode;
    }

    public DeviceStateData getDeviceStateData() {
        return deviceStateData;
    }

    public void setDeviceStateData(DeviceStateData deviceStateData) {
        this.deviceStateData = deviceStateData;
    }
}
