package com.jieli.bluetooth.bean.command.auracast.response;

public class DeviceStateResponse extends ActionResponse {

    public DeviceStateResponse() {
        this(-1, new byte[0]);
    }

    public DeviceStateResponse(int action, byte[] payload) {
        // Action response bound to opcode 3.
        super(3, action, payload);
    }


}
