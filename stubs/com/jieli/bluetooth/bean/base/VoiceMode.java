// Stand-in for the JieLi SDK's VoiceMode (a noise control mode: 0 off, 1 noise cancelling, 2 transparency), written from its callers.
package com.jieli.bluetooth.bean.base;

public class VoiceMode {
    private int mode;
    private byte[] data;

    public int getMode() {
        return mode;
    }

    public VoiceMode setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public VoiceMode setData(byte[] data) {
        this.data = data;
        return this;
    }

    public static boolean isValidMode(int mode) {
        return mode >= 0 && mode <= 2;
    }

    @Override
    public String toString() {
        return "VoiceMode{mode=" + mode + '}';
    }
}
