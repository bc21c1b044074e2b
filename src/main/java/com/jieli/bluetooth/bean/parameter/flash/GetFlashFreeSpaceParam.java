/*
 * Represents the op-12 external-flash query for remaining space; it sends no payload, and
 * parseData only checks the op.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 获取剩余空间参数
 */
public class GetFlashFreeSpaceParam extends ExternalFlashIOCtrlParam {
    public GetFlashFreeSpaceParam() {
        super(12, 0, new byte[0]);
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 12) return 0;
        return result;
    }
}
