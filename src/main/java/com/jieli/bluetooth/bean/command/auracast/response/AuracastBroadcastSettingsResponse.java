/*
 * Fixes the action response to the broadcast-settings opcode. The default form starts with action
 * -1 and an empty payload until parseData fills them.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

/**
 * Auracast广播设置的响应
 */
public class AuracastBroadcastSettingsResponse extends ActionResponse {

    public AuracastBroadcastSettingsResponse() {
        this(-1, new byte[0]);
    }

    public AuracastBroadcastSettingsResponse(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_AURACAST_BROADCAST_SETTINGS, action, payload);
    }


}
