/*
 * Builds the get-listening-source control request: action ACTION_GET_LISTENING_SOURCE with an
 * empty payload, encoded as 04 03 00.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class GetOperatingSourceParam extends AuracastCtrlParam{
    public GetOperatingSourceParam() {
        super(AuracastAssistantCmd.ACTION_GET_LISTENING_SOURCE, new byte[0]);
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // Rejects a frame whose action differs, even when the op matched.
            if (getAction() != AuracastAssistantCmd.ACTION_GET_LISTENING_SOURCE) return 0;
        }
        return offset;
    }
}
