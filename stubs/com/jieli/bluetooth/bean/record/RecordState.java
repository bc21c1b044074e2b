// Stand-in for the JieLi SDK's RecordState (a recording's state and its latest voice block), written from its callers.
package com.jieli.bluetooth.bean.record;

public class RecordState {
    private final int state;
    private final int reason;
    private final RecordParam recordParam;
    private final byte[] voiceDataBlock;

    public RecordState(int state, int reason, RecordParam recordParam, byte[] voiceDataBlock) {
        this.state = state;
        this.reason = reason;
        this.recordParam = recordParam;
        this.voiceDataBlock = voiceDataBlock;
    }

    public int getState() {
        return state;
    }

    public int getReason() {
        return reason;
    }

    public RecordParam getRecordParam() {
        return recordParam;
    }

    public byte[] getVoiceDataBlock() {
        return voiceDataBlock;
    }
}
