/*
 * Represents the op-9 external-flash command, whose only content is the flag byte. parseData
 * accepts a frame only when its op is 9 and returns 0 otherwise.
 */
package com.jieli.bluetooth.bean.parameter.flash;

/**
 * 设置更新资源标志参数
 */
public class SetUpdateResourceFlagParam extends ExternalFlashIOCtrlParam {
    public SetUpdateResourceFlagParam() {
        this(0);
    }

    public SetUpdateResourceFlagParam(int flag) {
        super(9, flag, new byte[0]);
    }

    @Override
    public int parseData(byte[] data) {
        int result = super.parseData(data);
        if (result <= 0) return 0;
        if (getOp() != 9) return 0;
        return result;
    }
}
