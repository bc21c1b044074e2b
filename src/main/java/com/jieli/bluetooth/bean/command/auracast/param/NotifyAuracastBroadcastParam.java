/*
 * Carries broadcast info under op OP_NOTIFY_AURCAST_BROADCAST_INFO. The serialized
 * AuracastBroadcast is the whole body, with no action or length byte, unlike the ActionParam
 * family.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class NotifyAuracastBroadcastParam extends AuracastAssistantCmd.Param {
    private AuracastBroadcast auracastBroadcast;

    public NotifyAuracastBroadcastParam() {
        this(null);
    }

    public NotifyAuracastBroadcastParam(AuracastBroadcast auracastBroadcast) {
        super(AuracastAssistantCmd.OP_NOTIFY_AURCAST_BROADCAST_INFO, CommonUtil.convertDataModel(auracastBroadcast));
        this.auracastBroadcast = auracastBroadcast;
    }

    public AuracastBroadcast getAuracastBroadcast() {
        return auracastBroadcast;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // The op must match. The body is then parsed into the existing or a new
            // AuracastBroadcast. Unlike the state and add-source classes, a failed broadcast parse
            // both clears the field and returns 0.
            if (getOp() != AuracastAssistantCmd.OP_NOTIFY_AURCAST_BROADCAST_INFO) return 0;
            if (null == auracastBroadcast) {
                auracastBroadcast = new AuracastBroadcast();
            }
            if (auracastBroadcast.parseData(getParameter()) <= 0) {
                auracastBroadcast = null;
                return 0;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "NotifyAuracastBroadcastParam{" +
                "auracastBroadcast=" + auracastBroadcast +
                '}';
    }
}
