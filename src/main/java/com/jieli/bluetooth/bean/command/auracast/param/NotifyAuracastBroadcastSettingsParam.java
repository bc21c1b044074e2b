/*
 * Represents a settings notification: op OP_AURACAST_BROADCAST_SETTINGS with action ACTION_NOTIFY
 * and the serialized TransmitterSettings as payload. Parsing decodes the payload back into a
 * TransmitterSettings.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

public class NotifyAuracastBroadcastSettingsParam extends AuracastBroadcastSettingsParam{
    private TransmitterSettings transmitterSettings;

    public NotifyAuracastBroadcastSettingsParam() {
        this(null);
    }

    public NotifyAuracastBroadcastSettingsParam(TransmitterSettings transmitterSettings) {
        super(AuracastAssistantCmd.ACTION_NOTIFY, CommonUtil.convertDataModel(transmitterSettings));
        this.transmitterSettings = transmitterSettings;
    }

    public TransmitterSettings getTransmitterSettings() {
        return transmitterSettings;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            // Only ACTION_NOTIFY is accepted, and an existing settings object is reused. If its
            // parse returns 0 or less, the field becomes null, yet the offset is still returned,
            // so callers must check getTransmitterSettings for null.
            if (getAction() != AuracastAssistantCmd.ACTION_NOTIFY) return 0;
            if (null == transmitterSettings) {
                transmitterSettings = new TransmitterSettings();
            }
            if (transmitterSettings.parseData(getPayload()) <= 0) {
                transmitterSettings = null;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "NotifyAuracastBroadcastSettingsParam{" +
                "transmitterSettings=" + transmitterSettings +
                '}';
    }
}
