/*
 * Wraps transmitter settings in a set-action broadcast-settings request. The constructor
 * serialises the settings through CommonUtil.convertDataModel, and parseData rebuilds them from
 * the parameter bytes once the parent has checked the frame.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CommonUtil;

/**
 * 设置Auracast广播设置的参数
 */
public class SetAuracastBroadcastSettingsParam extends AuracastBroadcastSettingsParam {
    private TransmitterSettings transmitterSettings;

    public SetAuracastBroadcastSettingsParam() {
        this(null);
    }

    public SetAuracastBroadcastSettingsParam(TransmitterSettings transmitterSettings) {
        super(AuracastAssistantCmd.ACTION_SET, CommonUtil.convertDataModel(transmitterSettings));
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
        if (getAction() != AuracastAssistantCmd.ACTION_SET) return 0;
        // An existing settings object is reused and parsed into; a new one is created only when
        // none is held.
        if (transmitterSettings == null) {
            transmitterSettings = new TransmitterSettings();
        }
        int offset = transmitterSettings.parseData(getParameter());
        // If the settings parse yields zero or less, the settings are dropped, but the frame
        // offset is still returned.
        if (offset <= 0) {
            transmitterSettings = null;
        }
        return dataOffset;
    }

    @Override
    public String toString() {
        return "SetAuracastBroadcastSettingsParam{" +
                "transmitterSettings=" + transmitterSettings +
                '}';
    }
}
