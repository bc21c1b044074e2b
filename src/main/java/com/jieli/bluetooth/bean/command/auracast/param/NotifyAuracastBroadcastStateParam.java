/*
 * Carries broadcast state under op OP_NOTIFY_AURACAST_BROADCAST_STATE. The serialized
 * AuracastBroadcast is the whole body, with no action or length prefix.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class NotifyAuracastBroadcastStateParam extends AuracastAssistantCmd.Param {
    private AuracastBroadcast auracastBroadcast;

    public NotifyAuracastBroadcastStateParam() {
        this(null);
    }

    public NotifyAuracastBroadcastStateParam(AuracastBroadcast auracastBroadcast) {
        super(AuracastAssistantCmd.OP_NOTIFY_AURACAST_BROADCAST_STATE, CommonUtil.convertDataModel(auracastBroadcast));
        this.auracastBroadcast = auracastBroadcast;
    }

    public AuracastBroadcast getAuracastBroadcast() {
        return auracastBroadcast;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // After the op check, the body is parsed into the existing or a new AuracastBroadcast.
            // A failed parse only sets the field to null and the offset is still returned, whereas
            // NotifyAuracastBroadcastParam returns 0 in that case.
            if (getOp() != AuracastAssistantCmd.OP_NOTIFY_AURACAST_BROADCAST_STATE) return 0;
            if (null == auracastBroadcast) {
                auracastBroadcast = new AuracastBroadcast();
            }
            if (auracastBroadcast.parseData(getParameter()) <= 0) {
                auracastBroadcast = null;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "NotifyAuracastBroadcastStateParam{" +
                "auracastBroadcast=" + auracastBroadcast +
                '}';
    }
}
