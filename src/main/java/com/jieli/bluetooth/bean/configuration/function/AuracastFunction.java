/*
 * Decodes one Auracast capability item. parseData lets the LtvData base parse the bytes and checks
 * that the type is TYPE_AURCAST. It then sets three flags from the first value byte, and the
 * getters and toString report them.
 */
package com.jieli.bluetooth.bean.configuration.function;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.utils.CHexConver;

public class AuracastFunction extends LtvData {
    private boolean isSupportAuracast;
    private boolean isSupportAuracastReceiver;//Auracast作为接收端
    private boolean isSupportAuracastTransmitter;//Auracast作为发送端（发广播）

    public boolean isSupportAuracast() {
        return isSupportAuracast;
    }

    public boolean isSupportAuracastReceiver() {
        return isSupportAuracastReceiver;
    }

    public boolean isSupportAuracastTransmitter() {
        return isSupportAuracastTransmitter;
    }

    public int getFunction() {
        return FunctionConfiguration.TYPE_AURCAST;
    }

    @Override
    public int parseData(byte[] ltv) {
        int offset = super.parseData(ltv);
        // A non-positive base result is passed back unchanged.
        if (offset <= 0) {
            return offset;
        }
        // A mismatched type or an empty value returns 0 without touching the flags, so a reused
        // instance keeps its earlier answers.
        if (getType() != getFunction()) return 0;
        byte[] value = getData();
        if (null == value || value.length == 0) return 0;
        byte va = value[0];
        // Bit positions 0, 1 and 2 of the first byte, as tested by checkBitValue, give the three
        // flags; any further value bytes are ignored.
        isSupportAuracast = CHexConver.checkBitValue(va, 0);
        isSupportAuracastReceiver = CHexConver.checkBitValue(va, 1);
        isSupportAuracastTransmitter = CHexConver.checkBitValue(va, 2);
        return offset;
    }

    @Override
    public String toString() {
        return "AuracastFunction{" +
                "isSupportAuracast=" + isSupportAuracast +
                ", isSupportAuracastReceiver=" + isSupportAuracastReceiver +
                ", isSupportAuracastTransmitter=" + isSupportAuracastTransmitter +
                '}';
    }
}
