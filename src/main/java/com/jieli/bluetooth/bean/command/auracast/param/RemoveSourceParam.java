package com.jieli.bluetooth.bean.command.auracast.param;

public class RemoveSourceParam extends AuracastCtrlParam {

    public RemoveSourceParam() {
        // Action 2 with no payload.
        super(2, new byte[]{});
    }

    @Override
    public int parseData(byte[] data) {
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        // Any other action is rejected with 0.
        if (getAction() != 2) return 0;
        return dataOffset;
    }
}
