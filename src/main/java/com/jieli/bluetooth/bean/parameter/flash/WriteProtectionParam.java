/*
 * Represents the op-6 external-flash command, whose only content is the flag byte; parseData
 * accepts only op-6 frames and returns 0 otherwise.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 设置/解除写保护参数
 */
public class WriteProtectionParam extends ExternalFlashIOCtrlParam {
    public WriteProtectionParam() {
        this(0);
    }

    public WriteProtectionParam(int flag) {
        super(6, flag, new byte[0]);
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 6) return 0;
        return result;
    }
}
