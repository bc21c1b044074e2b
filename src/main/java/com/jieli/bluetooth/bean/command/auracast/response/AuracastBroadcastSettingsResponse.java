package com.jieli.bluetooth.bean.command.auracast.response;

/**
 * Auracast广播设置的响应
 */
public class AuracastBroadcastSettingsResponse extends ActionResponse {

    public AuracastBroadcastSettingsResponse() {
        this(-1, new byte[0]);
    }

    /**
     * Action response bound to opcode 34.
     */
    public AuracastBroadcastSettingsResponse(int action, byte[] payload) {
        super(34, action, payload);
    }


}
