/*
 * Numbers the chip and SDK kinds a device can report: 0 to 14, plus COMMON_SDK at 0xFE.
 * printSDKType turns one of these numbers into a label for logs, and each label ends with the
 * number in parentheses so the raw value stays visible. Values not declared here still print, as
 * UNKNOWN_SDK followed by the number.
 */
package com.jieli.bluetooth.constant;

/**
 * 杰里芯片类型
 */
public class JLChipFlag {
    /**
     * 692X-AI音箱
     */
    public final static int JL_CHIP_FLAG_692X_AI_SOUNDBOX = 0;

    /**
     * 692X-ST音箱
     */
    public final static int JL_CHIP_FLAG_692X_ST_SOUNDBOX = 1;


    /**
     * 693X-TWS耳机
     */
    public final static int JL_CHIP_FLAG_693X_TWS_HEADSET = 2;

    /**
     * 695X-充电仓
     */
    public final static int JL_CHIP_FLAG_695X_CHARGINGBIN = 3;

    /**
     * 697X-TWS耳机
     */
    public final static int JL_CHIP_FLAG_697X_TWS_HEADSET = 4;

    /**
     * 696X-音箱
     */
    public final static int JL_CHIP_FLAG_696X_SOUNDBOX = 5;

    /**
     * 696X-TWS音箱
     */
    public final static int JL_CHIP_FLAG_696X_TWS_SOUNDBOX = 6;

    /**
     * 695X-声卡
     */
    public final static int JL_CHIP_FLAG_695X_SOUND_CARD = 7;

    /**
     * 695X-手表
     */
    public final static int JL_CHIP_FLAG_695X_WATCH = 8;

    /**
     * 701X-Watch
     */
    public final static int JL_CHIP_FLAG_701X_WATCH = 9;
    /**
     * Manifest耳机芯片
     */
    public final static int JL_CHIP_FLAG_MANIFEST_EARPHONE = 10;

    /**
     * Manifest音箱芯片
     */
    public final static int JL_CHIP_FLAG_MANIFEST_SOUNDBOX = 11;

    /**
     * 彩屏充电仓
     */
    public final static int JL_COLOR_SCREEN_CHARGING_CASE = 12;

    /**
     * 707N-Watch
     */
    public final static int JL_CHIP_FLAG_707N_WATCH = 13;

    /**
     * Dongle类型
     */
    public final static int JL_CHIP_FLAG_DONGLE_SDK = 14;

    /**
     * 通用SDK类型
     */
    public final static int COMMON_SDK = 0xFE;

    /**
     * 打印SDK类型
     *
     * @param i SDK类型
     * @return SDK类型名称
     */
    public static String printSDKType(int i) {
        // Every path assigns sdkName, so the method returns a label for any int.
        String sdkName;
        switch (i) {
            // The default branch is written first, but Java still checks every case label before
            // using it. For example, 15 matches no label and yields "UNKNOWN_SDK(15)".
            default:
                sdkName = "UNKNOWN_SDK(" + i + ")";
                break;
            case JL_CHIP_FLAG_692X_AI_SOUNDBOX:
                sdkName = "AC692N_AI_SOUND_BOX_SDK(0)";
                break;
            case JL_CHIP_FLAG_692X_ST_SOUNDBOX:
                sdkName = "AC692N_ST_SOUND_BOX_SDK(1)";
                break;
            case JL_CHIP_FLAG_693X_TWS_HEADSET:
                sdkName = "AC693N_TWS_HEADSET_SDK(2)";
                break;
            case JL_CHIP_FLAG_695X_CHARGINGBIN:
                sdkName = "AC695N_CHARGING_BIN_SDK(3)";
                break;
            case JL_CHIP_FLAG_697X_TWS_HEADSET:
                // Flag 4 prints a label that names both the 697N and 693N TWS headset SDKs, while
                // flag 2 names the 693N alone.
                sdkName = "AC697N_AC693N_TWS_HEADSET_SDK(4)";
                break;
            case JL_CHIP_FLAG_696X_SOUNDBOX:
                sdkName = "AC696N_SOUND_BOX_SDK(5)";
                break;
            case JL_CHIP_FLAG_696X_TWS_SOUNDBOX:
                sdkName = "AC696N_TWS_SOUND_BOX_SDK(6)";
                break;
            case JL_CHIP_FLAG_695X_SOUND_CARD:
                sdkName = "AC695N_SOUND_CARD_SDK(7)";
                break;
            case JL_CHIP_FLAG_695X_WATCH:
                sdkName = "AC695N_WATCH_SDK(8)";
                break;
            case JL_CHIP_FLAG_701X_WATCH:
                sdkName = "JL701N_WATCH_SDK(9)";
                break;
            case JL_CHIP_FLAG_MANIFEST_EARPHONE:
                sdkName = "MANIFEST_EARPHONE_SDK(10)";
                break;
            case JL_CHIP_FLAG_MANIFEST_SOUNDBOX:
                sdkName = "MANIFEST_SOUND_BOX_SDK(11)";
                break;
            case JL_COLOR_SCREEN_CHARGING_CASE:
                sdkName = "COLOR_SCREEN_CHARGING_CASE_SDK(12)";
                break;
            case JL_CHIP_FLAG_707N_WATCH:
                sdkName = "JL707N_WATCH_SDK(13)";
                break;
            case JL_CHIP_FLAG_DONGLE_SDK:
                sdkName = "DONGLE_SDK(14)";
                break;
            // COMMON_SDK is 0xFE, which is 254 in decimal, the number shown in its label. Every
            // value between 15 and 253 falls to the default branch.
            case COMMON_SDK:
                sdkName = "COMMON_SDK(254)";
                break;
        }
        return sdkName;
    }

}
