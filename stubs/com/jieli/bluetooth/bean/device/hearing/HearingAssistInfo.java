// Stand-in for the JieLi SDK's HearingAssistInfo (the hearing assist channels and frequencies), written from its callers.
package com.jieli.bluetooth.bean.device.hearing;

public class HearingAssistInfo {
    private byte version;
    private int channels;
    private int[] frequencies;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int[] getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(int[] frequencies) {
        this.frequencies = frequencies;
    }
}
