// Stand-in for the JieLi SDK's RecordParam (how the device should record: voice type, sample rate, channels), written from its callers.
package com.jieli.bluetooth.bean.record;

public class RecordParam {
    private final int voiceType;
    /** kHz. */
    private final int sampleRate;
    private final int channels;

    public RecordParam(int voiceType, int sampleRate, int channels) {
        this.voiceType = voiceType;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }
}
