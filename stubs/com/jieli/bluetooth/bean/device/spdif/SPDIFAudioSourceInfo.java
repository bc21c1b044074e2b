// Stand-in for the JieLi SDK's SPDIFAudioSourceInfo (the S/PDIF audio source), written from its callers.
package com.jieli.bluetooth.bean.device.spdif;

public class SPDIFAudioSourceInfo {
    private int audioSource;

    public int getAudioSource() {
        return audioSource;
    }

    public SPDIFAudioSourceInfo setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }
}
