/*
 * Action response bound to the device-state opcode. Without arguments it holds action -1 and no
 * payload.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class DeviceStateResponse extends ActionResponse {

    public DeviceStateResponse() {
        this(-1, new byte[0]);
    }

    public DeviceStateResponse(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_DEVICE_STATE, action, payload);
    }


}
