// Stand-in for the JieLi SDK's PCSlavePlayStatusInfo (the play state of the PC audio source), written from its callers.
package com.jieli.bluetooth.bean.device.pc_slave;

public class PCSlavePlayStatusInfo {
    private int playStatus;

    public int getPlayStatus() {
        return playStatus;
    }

    public PCSlavePlayStatusInfo setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
        return this;
    }
}
