/*
 * Remove-source control request with an empty payload. Parsing succeeds only when the parent parse
 * is positive and the action read back is remove-source; otherwise it returns 0 or the parent's
 * result.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

public class RemoveSourceParam extends AuracastCtrlParam {

    public RemoveSourceParam() {
        super(AuracastAssistantCmd.ACTION_REMOVE_SOURCE, new byte[]{});
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        if (getAction() != AuracastAssistantCmd.ACTION_REMOVE_SOURCE) return 0;
        return dataOffset;
    }
}
