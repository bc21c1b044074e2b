// Stand-in for the JieLi SDK's AdaptiveData (voice function 1: adaptive noise cancelling), written from its callers.
package com.jieli.bluetooth.bean.device.voice;

/**
 * [version][on][state][code].
 */
public class AdaptiveData extends VoiceFunc {
    private boolean on;
    private int state;
    /** The result the device reports when an adaptation ends. */
    private int code;

    public AdaptiveData() {
        super(1);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void parseRawData(byte[] rawData) {
        if (rawData == null || rawData.length < 4) return;
        setVersion(rawData[0] & 0xFF);
        on = rawData[1] == 1;
        state = rawData[2] & 0xFF;
        code = rawData[3] & 0xFF;
    }

    @Override
    public byte[] toRawData() {
        return new byte[]{(byte) getVersion(), (byte) (on ? 1 : 0), (byte) state, (byte) code};
    }
}
