package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 设置更新表盘标志参数
 */
public class SetUpdateDialFlagParam extends ExternalFlashIOCtrlParam {
    public SetUpdateDialFlagParam() {
        this(0);
    }

    /**
     * Op 7 with no payload, so only the flag carries information.
     */
    public SetUpdateDialFlagParam(int flag) {
        super(7, flag, new byte[0]);
    }


    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        // Only an op 7 reply is accepted; any other op returns 0.
        if (getOp() != 7) return 0;
        return result;
    }
}
