/*
 * Broadcast-settings response for the read action that decodes the payload into
 * TransmitterSettings. The constructor serialises given settings with CommonUtil.convertDataModel.
 * parseData runs the action-response parse first, then the action check, then the settings parse.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

/**
 * 读取Auracast广播设置的响应
 */
public class ReadAuracastBroadcastSettingsResponse extends AuracastBroadcastSettingsResponse {
    private TransmitterSettings transmitterSettings;

    public ReadAuracastBroadcastSettingsResponse() {
        this(null);
    }
    public ReadAuracastBroadcastSettingsResponse(TransmitterSettings transmitterSettings) {
        super(AuracastAssistantCmd.ACTION_READ, CommonUtil.convertDataModel(transmitterSettings));
        this.transmitterSettings = transmitterSettings;
    }

    public TransmitterSettings getTransmitterSettings() {
        return transmitterSettings;
    }

    /**
     * Returns an empty array when no settings are held, otherwise the settings' type mask.
     */
    public int[] getTypeArray(){
        return transmitterSettings == null ? new int[0] : transmitterSettings.getTypeMask();
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // Any action other than read rejects the frame with 0.
        if (getAction() != AuracastAssistantCmd.ACTION_READ) return 0;
        if (transmitterSettings == null) {
            transmitterSettings = new TransmitterSettings();
        }
        // Parses the payload that remains after the action and length bytes. A result of zero or
        // less sets the settings to null, while the frame offset is still returned.
        int offset = transmitterSettings.parseData(getPayload());
        if (offset <= 0) {
            transmitterSettings = null;
        }
        return dataOffset;
    }

    @Override
    public String toString() {
        return "ReadAuracastBroadcastSettingsResponse{" +
                "transmitterSettings=" + transmitterSettings +
                '}';
    }
}
