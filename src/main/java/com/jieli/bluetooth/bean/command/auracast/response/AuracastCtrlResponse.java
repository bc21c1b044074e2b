package com.jieli.bluetooth.bean.command.auracast.response;

public class AuracastCtrlResponse extends ActionResponse {

    public AuracastCtrlResponse() {
        this(-1, new byte[0]);
    }

    public AuracastCtrlResponse(int action, byte[] payload) {
        // Action response bound to opcode 4.
        super(4, action, payload);
    }


}
