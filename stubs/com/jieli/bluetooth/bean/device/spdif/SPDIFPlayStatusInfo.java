// Stand-in for the JieLi SDK's SPDIFPlayStatusInfo (the play state of the S/PDIF source), written from its callers.
package com.jieli.bluetooth.bean.device.spdif;

public class SPDIFPlayStatusInfo {
    private int playStatus;

    public int getPlayStatus() {
        return playStatus;
    }

    public SPDIFPlayStatusInfo setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
        return this;
    }
}
