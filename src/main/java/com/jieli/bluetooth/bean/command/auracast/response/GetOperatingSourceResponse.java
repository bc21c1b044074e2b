/*
 * Control response for the get-listening-source action that carries one broadcast description. The
 * constructor serialises it as the payload. parseData, after the action-response parse, checks the
 * action and decodes the payload into an AuracastBroadcast.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class GetOperatingSourceResponse extends AuracastCtrlResponse {
    private AuracastBroadcast auracastBroadcast;

    public GetOperatingSourceResponse() {
        this(null);
    }

    public GetOperatingSourceResponse(AuracastBroadcast auracastBroadcast) {
        super(AuracastAssistantCmd.ACTION_GET_LISTENING_SOURCE, CommonUtil.convertDataModel(auracastBroadcast));
        this.auracastBroadcast = auracastBroadcast;
    }


    public AuracastBroadcast getAuracastBroadcast() {
        return auracastBroadcast;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        if (getAction() != AuracastAssistantCmd.ACTION_GET_LISTENING_SOURCE) return 0;
        // The held broadcast, if any, is parsed into again rather than replaced.
        if (auracastBroadcast == null) {
            auracastBroadcast = new AuracastBroadcast();
        }
        // A failed broadcast parse sets the field to null, but the frame offset is still returned,
        // so getAuracastBroadcast can be null after a positive result.
        if (auracastBroadcast.parseData(getPayload()) <= 0) {
            auracastBroadcast = null;
        }

        return dataOffset;
    }

    @Override
    public String toString() {
        return "GetOperatingSourceResponse{" +
                "auracastBroadcast=" + auracastBroadcast +
                '}';
    }
}
