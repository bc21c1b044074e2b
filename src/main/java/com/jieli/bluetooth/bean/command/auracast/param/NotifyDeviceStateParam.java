/*
 * Represents a device-state notification: op OP_DEVICE_STATE, action ACTION_NOTIFY and the
 * serialized DeviceStateData as payload. Parsing decodes the payload back into DeviceStateData.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.state.DeviceStateData;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class NotifyDeviceStateParam extends DeviceStateParam {
    private DeviceStateData deviceStateData;


    public NotifyDeviceStateParam() {
        this(null);
    }

    public NotifyDeviceStateParam(DeviceStateData deviceStateData) {
        super(AuracastAssistantCmd.ACTION_NOTIFY, CommonUtil.convertDataModel(deviceStateData));
        this.deviceStateData = deviceStateData;
    }

    public DeviceStateData getDeviceStateData() {
        return deviceStateData;
    }

    /**
     * Returns an empty array instead of null when no state data is held.
     */
    public int[] getTypeArray() {
        return null == deviceStateData ? new int[0] : deviceStateData.getTypeArray();
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // Only ACTION_NOTIFY is accepted. A failed DeviceStateData parse sets the field to
            // null but still returns the offset, so callers must null-check getDeviceStateData.
            if (getAction() != AuracastAssistantCmd.ACTION_NOTIFY) return 0;
            if (null == deviceStateData) {
                deviceStateData = new DeviceStateData();
            }
            if (deviceStateData.parseData(getPayload()) <= 0) {
                deviceStateData = null;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "NotifyDeviceStateParam{" +
                "deviceStateData=" + deviceStateData +
                '}';
    }
}
