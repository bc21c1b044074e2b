// Stand-in for the JieLi SDK's VoiceFunc (a voice function: its type, version and raw settings), written from its callers.
package com.jieli.bluetooth.bean.device.voice;

/**
 * Type 1 is adaptive noise cancelling (AdaptiveData), 2 smart no-pick (SmartNoPick), 3 scene
 * denoising, 4 the vocal booster, 5 wind noise detection.
 */
public abstract class VoiceFunc {
    private final int type;
    private int version;

    public VoiceFunc(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public abstract void parseRawData(byte[] rawData);

    public abstract byte[] toRawData();
}
