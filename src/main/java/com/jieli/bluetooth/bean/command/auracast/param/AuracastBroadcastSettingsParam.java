/*
 * Fixes the op to OP_AURACAST_BROADCAST_SETTINGS so subclasses supply only an action and a
 * payload; the default uses action -1 with an empty payload.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class AuracastBroadcastSettingsParam extends ActionParam{
    public AuracastBroadcastSettingsParam() {
        this(-1, new byte[0]);
    }

    public AuracastBroadcastSettingsParam(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_AURACAST_BROADCAST_SETTINGS, action, payload);
    }
}
