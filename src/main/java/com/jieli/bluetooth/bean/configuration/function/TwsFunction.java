/*
 * Decodes the TWS capability item: after base LTV parsing and a check that the type is TYPE_TWS,
 * two flags come from the first value byte. The flags are also public fields.
 */
package com.jieli.bluetooth.bean.configuration.function;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.utils.CHexConver;

public class TwsFunction extends LtvData {

    public boolean isSupportTws;

    public boolean isSupportModifyDeviceName;

    public boolean isSupportModifyDeviceName() {
        return isSupportModifyDeviceName;
    }

    public boolean isSupportTws() {
        return isSupportTws;
    }

    public int getFunction() {
        return FunctionConfiguration.TYPE_TWS;
    }

    @Override
    public int parseData(byte[] ltv) {
        int offset = super.parseData(ltv);
        if (offset <= 0) {
            return offset;
        }
        // Returns 0 on a type mismatch or an empty value, keeping any flags from an earlier parse.
        if (getType() != getFunction()) return 0;
        byte[] value = getData();
        if (null == value || value.length == 0) return 0;
        byte va = value[0];
        // Only positions 0 and 1 of the first byte are read.
        isSupportTws = CHexConver.checkBitValue(va, 0);
        isSupportModifyDeviceName = CHexConver.checkBitValue(va, 1);
        return offset;
    }

    @Override
    public String toString() {
        return "TwsFunction{" +
                "isSupportTws=" + isSupportTws +
                ", isSupportModifyDeviceName=" + isSupportModifyDeviceName +
                '}';
    }
}
