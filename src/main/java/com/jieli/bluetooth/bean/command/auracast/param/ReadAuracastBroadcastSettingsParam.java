/*
 * Builds a settings read request: action ACTION_READ under OP_AURACAST_BROADCAST_SETTINGS. Its
 * payload is the list of requested types, encoded by ReadDeviceStateParam.convertPayload and
 * parsed back with ReadDeviceStateParam.parseIntArray, so both request kinds share one type-list
 * format.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;

import java.util.Arrays;

public class ReadAuracastBroadcastSettingsParam extends AuracastBroadcastSettingsParam{
    private int[] typeArray;

    public ReadAuracastBroadcastSettingsParam() {
        this(new int[0]);
    }

    public ReadAuracastBroadcastSettingsParam(int... typeArray) {
        super(AuracastAssistantCmd.ACTION_READ, ReadDeviceStateParam.convertPayload(typeArray));
        this.typeArray = typeArray;
    }

    public int[] getTypeArray() {
        return typeArray;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        // A failed base parse is passed through unchanged, and any action other than ACTION_READ
        // gives 0 with typeArray left as it was.
        if (offset <= 0) return offset;
        if (getAction() != AuracastAssistantCmd.ACTION_READ) return 0;
        typeArray = ReadDeviceStateParam.parseIntArray(getPayload());
        return offset;
    }

    @Override
    public String toString() {
        return "ReadAuracastBroadcastSettingsParam{" +
                "typeArray=" + Arrays.toString(typeArray) +
                '}';
    }
}
