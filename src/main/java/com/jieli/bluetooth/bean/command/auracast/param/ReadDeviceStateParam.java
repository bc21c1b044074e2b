/*
 * Builds and parses the payload of a read-device-state request. Each requested state type becomes
 * one payload byte under the read action, and parseData rebuilds the type array from the payload
 * after the parent has parsed the frame.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.util.Arrays;

/**
 * 读取设备状态的参数
 */
public class ReadDeviceStateParam extends DeviceStateParam {
    private int[] typeArray;

    public ReadDeviceStateParam() {
        this(new int[0]);
    }

    public ReadDeviceStateParam(int... typeArray) {
        super(AuracastAssistantCmd.ACTION_READ, convertPayload(typeArray));
        this.typeArray = typeArray;
    }

    /**
     * Null or empty input yields an empty payload. Otherwise the output holds exactly one byte per
     * type, so three types give three bytes.
     */
    public static byte[] convertPayload(int... typeArray) {
        if (typeArray == null || typeArray.length == 0) {
            return new byte[0];
        }
        byte[] data = new byte[typeArray.length];
        for (int i = 0; i < typeArray.length; i++) {
            data[i] = CHexConver.intToByte(typeArray[i]);
        }
        return data;
    }

    public static int[] parseIntArray(byte[] data) {
        if (data == null || data.length == 0) {
            return new int[0];
        }
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = CHexConver.byteToInt(data[i]);
        }
        return result;
    }

    public int[] getTypeArray() {
        return typeArray;
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // A frame whose action is not read is rejected with 0, and typeArray keeps its previous
        // value.
        if (getAction() != AuracastAssistantCmd.ACTION_READ) return 0;
        typeArray = parseIntArray(getPayload());
        return dataOffset;
    }

    @Override
    public String toString() {
        return "ReadDeviceStateParam{" +
                "typeArray=" + Arrays.toString(typeArray) +
                '}';
    }
}
