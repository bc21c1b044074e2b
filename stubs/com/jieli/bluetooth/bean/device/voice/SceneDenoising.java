// Stand-in for the JieLi SDK's SceneDenoising (voice function 3: scene denoising, kept as the bytes sent), written from its callers.
package com.jieli.bluetooth.bean.device.voice;

public class SceneDenoising extends VoiceFunc {
    private byte[] rawData = new byte[0];

    public SceneDenoising() {
        super(3);
    }

    @Override
    public void parseRawData(byte[] rawData) {
        if (rawData == null) return;
        this.rawData = rawData;
        if (rawData.length > 0) setVersion(rawData[0] & 0xFF);
    }

    @Override
    public byte[] toRawData() {
        return rawData;
    }
}
