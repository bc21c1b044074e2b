/*
 * Holds a device's optional function capabilities, parsed from a chain of LTV items. parseData
 * splits the input with LtvData.parseLTVData and re-serializes each item. It hands each item to
 * the AuracastFunction, TwsFunction or TranslationFunction chosen by its type, creating each
 * object only when first needed. toData writes the present ones back out, and a getter returns
 * null for any type that never appeared.
 */
package com.jieli.bluetooth.bean.configuration.function;

import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.interfaces.IDataOp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class FunctionConfiguration implements IDataOp {

    public static final int TYPE_AURCAST = 0x1;
    public static final int TYPE_TWS = 0x2;
    public static final int TYPE_TRANSLATION = 0x3;

    private AuracastFunction auracastFunction;
    private TwsFunction twsFunction;
    private TranslationFunction translationFunction;

    public AuracastFunction getAuracastFunction() {
        return auracastFunction;
    }

    public TranslationFunction getTranslationFunction() {
        return translationFunction;
    }

    public TwsFunction getTwsFunction() {
        return twsFunction;
    }

    @Override
    public int parseData(byte[] data) {
        int totalLen = 0;
        // Null or empty input yields 0, as does input that parseLTVData splits into no items.
        if (data == null || data.length < 1) return totalLen;
        List<LtvData> list = LtvData.parseLTVData(data);
        if (list.isEmpty()) return 0;
        for (LtvData itemLtvData : list) {
            // Each item is turned back into its own bytes so that the subclass can repeat the base
            // LTV parsing on that item alone.
            byte[] realLTV = itemLtvData.toData();
            switch (itemLtvData.getType()) {
                case TYPE_AURCAST:
                    // An existing object is reused, so a repeated type overwrites the flags
                    // decoded from an earlier item of that type.
                    if (null == auracastFunction) {
                        auracastFunction = new AuracastFunction();
                    }
                    auracastFunction.parseData(realLTV);
                    break;
                case TYPE_TWS:
                    if (null == twsFunction) {
                        twsFunction = new TwsFunction();
                    }
                    twsFunction.parseData(realLTV);
                    break;
                case TYPE_TRANSLATION:
                    if (null == translationFunction) {
                        translationFunction = new TranslationFunction();
                    }
                    translationFunction.parseData(realLTV);
                    break;
            }
            // Items of unknown type are skipped but still counted. The total is the summed length
            // of every re-serialized item, not only the recognized ones.
            totalLen += realLTV.length;
        }
        return totalLen;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Output order is fixed at Auracast, TWS, translation, whatever order the items were
            // parsed in. Absent functions are left out, so with nothing parsed the result is an
            // empty array.
            if (null != auracastFunction) {
                byteArrayOutputStream.write(auracastFunction.toData());
            }
            if (null != twsFunction) {
                byteArrayOutputStream.write(twsFunction.toData());
            }
            if (null != translationFunction) {
                byteArrayOutputStream.write(translationFunction.toData());
            }
        } catch (IOException ignored) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "FunctionConfiguration{" +
                "auracastFunction=" + auracastFunction +
                ",\ntwsFunction=" + twsFunction +
                ",\ntranslationFunction=" + translationFunction +
                '}';
    }
}
