/*
 * Decodes the translation capability item the same way as the other function items: base LTV
 * parsing, a type check against TYPE_TRANSLATION, then three flags from the first value byte. The
 * flags are public fields as well as getters, so they can also be set without parsing.
 */
package com.jieli.bluetooth.bean.configuration.function;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * 智能功能翻译功能
 */
public class TranslationFunction extends LtvData {

    public boolean isSupportTranslation;
    public boolean isUseA2dpPlay;
    public boolean isSupportCallTranslationWithStereo;

    public boolean isSupportCallTranslationWithStereo() {
        return isSupportCallTranslationWithStereo;
    }

    public boolean isSupportTranslation() {
        return isSupportTranslation;
    }

    public boolean isUseA2dpPlay() {
        return isUseA2dpPlay;
    }

    public int getFunction() {
        return FunctionConfiguration.TYPE_TRANSLATION;
    }

    @Override
    public int parseData(byte[] ltv) {
        int offset = super.parseData(ltv);
        if (offset <= 0) {
            return offset;
        }
        // A type mismatch or an empty value returns 0 and leaves all three flags as they were
        // before.
        if (getType() != getFunction()) return 0;
        byte[] value = getData();
        if (null == value || value.length == 0) return 0;
        byte va = value[0];
        // Bit positions 0 to 2 of the first byte feed the three flags in declaration order; the
        // remaining bytes are not read.
        isSupportTranslation = CHexConver.checkBitValue(va, 0);
        isUseA2dpPlay = CHexConver.checkBitValue(va, 1);
        isSupportCallTranslationWithStereo = CHexConver.checkBitValue(va, 2);
        return offset;
    }

    @Override
    public String toString() {
        return "TranslationFunction{" +
                "isSupportTranslation=" + isSupportTranslation +
                ", isUseA2dpPlay=" + isUseA2dpPlay +
                ", isSupportCallTranslationWithStereo=" + isSupportCallTranslationWithStereo +
                '}';
    }
}
