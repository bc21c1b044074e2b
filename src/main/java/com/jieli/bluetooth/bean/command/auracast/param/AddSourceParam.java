/*
 * Encodes an add-source control request whose payload is the serialized broadcast, and decodes
 * such a request back into an AuracastBroadcast.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class AddSourceParam extends AuracastCtrlParam {
    private AuracastBroadcast auracastBroadcast;

    public AddSourceParam() {
        this(null);
    }

    public AddSourceParam(AuracastBroadcast auracastBroadcast) {
        // CommonUtil.convertDataModel turns the broadcast into payload bytes; the no-argument
        // constructor passes null here.
        super(AuracastAssistantCmd.ACTION_ADD_SOURCE, CommonUtil.convertDataModel(auracastBroadcast));
        this.auracastBroadcast = auracastBroadcast;
    }

    public AuracastBroadcast getAuracastBroadcast() {
        return auracastBroadcast;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // Only ACTION_ADD_SOURCE is accepted. An existing broadcast object is reused and
            // refilled. If its parse returns 0 or less, the field is set to null, but the offset
            // is still returned as success.
            if (getAction() != AuracastAssistantCmd.ACTION_ADD_SOURCE) return 0;
            if (null == auracastBroadcast) {
                auracastBroadcast = new AuracastBroadcast();
            }
            if (auracastBroadcast.parseData(getPayload()) <= 0) {
                auracastBroadcast = null;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return  "AddSourceParam{"  +
                "auracastBroadcast=" + auracastBroadcast +
                '}';
    }
}
