/*
 * Numbers device kinds 0 to 6 and prints one as a log label. printDeviceType returns NAME(n) for
 * each declared type and UNKNOWN_DEVICE_TYPE(n) for any other int; for example, 7 gives
 * UNKNOWN_DEVICE_TYPE(7).
 */
package com.jieli.bluetooth.constant;

/**
 * 设备类型常量
 */
public class JL_DeviceType {

    /**
     * 音箱
     */
    public final static int JL_DEVICE_TYPE_SOUNDBOX = 0;

    /**
     * 充电仓
     */
    public final static int JL_DEVICE_TYPE_CHARGING_BIN = 1;

    /**
     * 对耳
     */
    public final static int JL_DEVICE_TYPE_TWS_HEADSET_V1 = 2;


    /**
     * 耳机
     */
    public final static int JL_DEVICE_TYPE_TWS_HEADSET_V2 = 3;

    /**
     * 声卡
     */
    public final static int JL_DEVICE_TYPE_SOUND_CARD = 0x04;

    /**
     * 手表
     */
    public final static int JL_DEVICE_TYPE_WATCH = 0x05;

    /**
     * Dongle
     */
    public final static int JL_DEVICE_TYPE_DONGLE = 0x06;

    /**
     * 打印设备类型
     * @param deviceType 设备类型
     * @return 设备类型名称
     */
    public static String printDeviceType(int deviceType) {
        String typeName;
        switch (deviceType) {
            // Placing default first does not change how cases match, and negative values also end
            // up here.
            default:
                typeName = "UNKNOWN_DEVICE_TYPE(" + deviceType + ")";
                break;
            case JL_DEVICE_TYPE_SOUNDBOX:
                typeName = "SOUND_BOX(0)";
                break;
            case JL_DEVICE_TYPE_CHARGING_BIN:
                typeName = "CHANGING_BIN(1)";
                break;
            case JL_DEVICE_TYPE_TWS_HEADSET_V1:
                typeName = "TWS_HEADSET(2)";
                break;
            // The V1 and V2 headset constants print as TWS_HEADSET(2) and HEADSET(3), so in logs
            // it is the label, not the constant name, that tells them apart.
            case JL_DEVICE_TYPE_TWS_HEADSET_V2:
                typeName = "HEADSET(3)";
                break;
            case JL_DEVICE_TYPE_SOUND_CARD:
                typeName = "SOUND_CARD(4)";
                break;
            case JL_DEVICE_TYPE_WATCH:
                typeName = "WATCH(5)";
                break;
            case JL_DEVICE_TYPE_DONGLE:
                typeName = "DONGLE(6)";
                break;
        }
        return typeName;
    }
}
