// Stand-in for the JieLi SDK's VolumeInfo (the volume and its limit), written from its callers.
package com.jieli.bluetooth.bean.device.voice;

public class VolumeInfo {
    private int volume;
    private int maxVol;
    private boolean supportVolumeSync;

    public int getVolume() {
        return volume;
    }

    public VolumeInfo setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public VolumeInfo setMaxVol(int maxVol) {
        this.maxVol = maxVol;
        return this;
    }

    public boolean isSupportVolumeSync() {
        return supportVolumeSync;
    }

    public VolumeInfo setSupportVolumeSync(boolean supportVolumeSync) {
        this.supportVolumeSync = supportVolumeSync;
        return this;
    }
}
