/*
 * Action response bound to the broadcast-control opcode, defaulting to action -1 and an empty
 * payload before parsing.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class AuracastCtrlResponse extends ActionResponse {

    public AuracastCtrlResponse() {
        this(-1, new byte[0]);
    }

    public AuracastCtrlResponse(int action, byte[] payload) {
        super(AuracastAssistantCmd.OP_AURACAST_BROADCAST_CTRL, action, payload);
    }


}
