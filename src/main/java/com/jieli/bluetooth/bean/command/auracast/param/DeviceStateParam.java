/*
 * Fixes the op to OP_DEVICE_STATE so device-state requests and notifications share the
 * action-based layout; the default carries action -1 and no payload.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class DeviceStateParam extends ActionParam {
    public DeviceStateParam() {
        this(-1, new byte[0]);
    }

    public DeviceStateParam(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_DEVICE_STATE, action, payload);
    }
}
