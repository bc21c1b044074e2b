// Stand-in for the JieLi SDK's SmallFileData (the content of a small file read from the device), written from its callers.
package com.jieli.bluetooth.bean.file.small;

public class SmallFileData {
    private final int type;
    private final byte[] data;

    public SmallFileData(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /** The health file types the record classes read: 3 heart rate, 4 blood oxygen, 5 sleep, 9 steps, 255 weight. */
    public static String printSmallFileType(int type) {
        switch (type) {
            case 3:
                return "HEART_RATE";
            case 4:
                return "BLOOD_OXYGEN";
            case 5:
                return "SLEEP";
            case 9:
                return "STEP";
            case 255:
                return "WEIGHT";
            default:
                return "TYPE(" + type + ")";
        }
    }
}
