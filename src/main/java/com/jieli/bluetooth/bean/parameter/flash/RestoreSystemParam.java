/*
 * Represents the op-10 external-flash command, with flag 0 and no payload; parseData only checks
 * that the reply carries op 10.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 恢复表盘，系统资源参数
 */
public class RestoreSystemParam extends ExternalFlashIOCtrlParam {
    public RestoreSystemParam() {
        super(10, 0, new byte[0]);
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 10) return 0;
        return result;
    }
}
