/*
 * Builds and parses the flash I/O parameters for watch-face actions, each sent with op 3 and one
 * of seven flags. A constructor encodes the file path as the payload. parseData reads a reply back
 * into filePath once the base class has split out op and payload, and printDialAction labels the
 * flag for toString.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

import com.jieli.bluetooth.bean.parameter.flash.ExternalFlashIOCtrlParam;

/**
 * 表盘操作参数
 */
public class DialActionParam extends ExternalFlashIOCtrlParam {
    /**
     * 获取当前使用的表盘
     */
    public static final int FLAG_GET_USING_DIAL = 0;
    /**
     * 设置当前使用的表盘
     */
    public static final int FLAG_SET_USING_DIAL = 1;
    /**
     * 通知使用某表盘
     */
    public static final int FLAG_NOTIFY_USING_DIAL = 2;
    /**
     * 获取当前使用的表盘外信息
     */
    public static final int FLAG_GET_DIAL_EXTERNAL_INFO = 3;
    /**
     * 使能自定义表盘背景
     */
    public static final int FLAG_ENABLE_CUSTOM_DIAL_BG = 4;
    /**
     * 获取使用的表盘背景
     */
    public static final int FLAG_GET_DIAL_BG = 5;
    /**
     * 通知使用表盘背景
     */
    public static final int FLAG_NOTIFY_USING_DIAL_BG = 6;

    /**
     * Path set by a constructor or by a successful parse; it keeps its old value when parseData
     * returns early.
     */
    private String filePath;


    public DialActionParam() {
        this(FLAG_GET_USING_DIAL, "");
    }

    /**
     * filePath must not be null, since getBytes is called on it; the bytes use the platform
     * default charset.
     */
    public DialActionParam(int flag, String filePath) {
        //表盘操作的op为3
        super(3, flag, filePath.getBytes());
        this.filePath = filePath;
    }

    @Override
    public int parseData(byte[] data) {
        int next = super.parseData(data);
        // Returns 0 when the base parse consumed nothing or the reply is not a watch-face op.
        if (next <= 0) return 0;
        if (getOp() != 3) return 0;
        byte[] payload = getPayload();
        // An empty payload means no path, so the field is reset to "".
        if (payload.length == 0) {
            filePath = "";
            return next;
        }
        try {
            // trim drops spaces and control characters at both ends, e.g. "dial.bin\0" becomes
            // "dial.bin".
            filePath = new String(payload).trim();
        } catch (Exception e) {
            filePath = "";
        }
        return next;
    }

    public String getFilePath() {
        return filePath;
    }

    public static String printDialAction(int flag) {
        switch(flag) {
            case FLAG_GET_USING_DIAL:
                return "FLAG_GET_USING_DIAL(0)";
            case FLAG_SET_USING_DIAL:
                return "FLAG_SET_USING_DIAL(1)";
            case FLAG_NOTIFY_USING_DIAL:
                return "FLAG_NOTIFY_USING_DIAL(2)";
            case FLAG_GET_DIAL_EXTERNAL_INFO:
                return "FLAG_GET_DIAL_EXTERNAL_INFO(3)";
            case FLAG_ENABLE_CUSTOM_DIAL_BG:
                return "FLAG_ENABLE_CUSTOM_DIAL_BG(4)";
            case FLAG_GET_DIAL_BG:
                return "FLAG_GET_DIAL_BG(5)";
            case FLAG_NOTIFY_USING_DIAL_BG:
                return "FLAG_NOTIFY_USING_DIAL_BG(6)";
            // Unknown values fall through here, e.g. 9 gives "UNKNOWN_FLAG = 9".
            default:
                return "UNKNOWN_FLAG = " + flag;
        }
    }

    @Override
    public String toString() {
        return "DialActionParam{" +
                "flag=" + printDialAction(getFlag()) +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
