/*
 * Device-state response whose payload is decoded into DeviceStateData when the action value is 2.
 * The constructor serialises given data as the payload, and getTypeArray reports the types held by
 * that data.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.utils.CommonUtil;

public class ReadDeviceStateResponse extends DeviceStateResponse {
    private DeviceStateData deviceStateData;

    public ReadDeviceStateResponse() {
        this(null);
    }

    public ReadDeviceStateResponse(DeviceStateData deviceStateData) {
        // Action 2 is both written here and required by parseData, so the two values must stay
        // equal.
        super(2, CommonUtil.convertDataModel(deviceStateData));
        this.deviceStateData = deviceStateData;
    }

    public DeviceStateData getDeviceStateData() {
        return deviceStateData;
    }

    public int[] getTypeArray(){
        return deviceStateData == null ? new int[0] : deviceStateData.getTypeArray();
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        if (getAction() != 2) return 0;
        if (deviceStateData == null) {
            deviceStateData = new DeviceStateData();
        }
        // Existing data is parsed into again. A failed parse sets it to null, while the frame
        // offset is still returned.
        if (deviceStateData.parseData(getPayload()) <= 0) {
            deviceStateData = null;
        }

        return dataOffset;
    }

    @Override
    public String toString() {
        return "ReadDeviceStateResponse{" +
                "deviceStateData=" + deviceStateData +
                '}';
    }
}
