/*
 * Fixes the op to OP_AURACAST_BROADCAST_CTRL for control requests such as add source and get
 * listening source, leaving the action and payload to subclasses.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class AuracastCtrlParam extends ActionParam{
    public AuracastCtrlParam() {
        this(-1, new byte[0]);
    }

    public AuracastCtrlParam(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_AURACAST_BROADCAST_CTRL, action, payload);
    }
}
