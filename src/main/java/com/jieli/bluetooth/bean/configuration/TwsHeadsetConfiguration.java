/*
 * Decodes a TWS headset's capabilities from a payload of one or more flag bytes, optionally
 * followed by function configuration data. parsePayload sets five flags from the first flag byte.
 * Only when bit 4 is set and bytes remain does it parse the rest into a lazily created
 * FunctionConfiguration. The queries prefer that configuration; without it they return false for
 * Auracast, the raw flag for translation and A2DP, and true for TWS and renaming.
 */
package com.jieli.bluetooth.bean.configuration;

import com.jieli.bluetooth.bean.configuration.function.AuracastFunction;
import com.jieli.bluetooth.bean.configuration.function.FunctionConfiguration;
import com.jieli.bluetooth.bean.configuration.function.TranslationFunction;
import com.jieli.bluetooth.bean.configuration.function.TwsFunction;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 对耳 配置项
 * <p>
 * (1 Byte)	function_set1:
 * -> (1 bit)	      支持蓝牙音量替换播放提示音.
 * -> (1 bit)	      支持翻译功能参数.
 * -> (1 bit)	      使用A2DP播放.
 * -> (1 bit)	      支持健康数据功能.
 * -> (1 bit)    	  支持功能配置项基础接口.
 * -> (3 bits)	      保留.
 * -> (1 bit)	      byte补充标记.
 * </p>
 */
public class TwsHeadsetConfiguration extends DeviceConfiguration {

    private boolean isSupportReplaceTone;
    private boolean isSupportTranslation;
    private boolean isUseA2dpPlay;
    private boolean isSupportHealthData;
    private boolean isSupportFunctionConfiguration;

    /**
     * Stays null until parsePayload sees bit 4 set with bytes left after the flag bytes, which is
     * why every query checks it.
     */
    private FunctionConfiguration functionConfiguration;

    public TwsHeadsetConfiguration() {
        this(0, new byte[0]);
    }

    public TwsHeadsetConfiguration(int version, byte[] data) {
        super(1, version, data);
        parsePayload(data);
    }

    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    public boolean isSupportAuracast() {
        // Auracast needs the function configuration: without it, or without an Auracast
        // sub-function inside it, the answer is false.
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return false;
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracast();
    }

    public boolean isSupportAuracastReceiver() {
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return false;
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracastReceiver();
    }

    public boolean isSupportAuracastTransmitter() {
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return false;
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracastTransmitter();
    }

    public boolean isSupportCallTranslationWithStereo() {
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return false;
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isSupportCallTranslationWithStereo();
    }

    public boolean isSupportFunctionConfiguration() {
        return isSupportFunctionConfiguration;
    }

    public boolean isSupportHealthData() {
        return isSupportHealthData;
    }

    public boolean isSupportModifyDeviceName() {
        // Without function configuration data the headset is assumed able to rename itself; with
        // it, a missing TWS sub-function means false.
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return true;
        TwsFunction function = functionConfiguration.getTwsFunction();
        return null != function && function.isSupportModifyDeviceName();
    }

    public boolean isSupportReplaceTone() {
        return isSupportReplaceTone;
    }

    public boolean isSupportTranslation() {
        // Falls back to bit 1 of the first flag byte only when no function configuration is in
        // use; once it exists, its translation sub-function alone decides.
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return isSupportTranslation;
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isSupportTranslation();
    }

    public boolean isSupportTws() {
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return true;
        TwsFunction function = functionConfiguration.getTwsFunction();
        return null != function && function.isSupportTws();
    }

    public boolean isUseA2dpPlay() {
        if (!isSupportFunctionConfiguration || null == functionConfiguration) return isUseA2dpPlay;
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isUseA2dpPlay();
    }

    @Override
    public int parsePayload(byte[] payload) {
        int cursor = 0;

        // Null or empty input leaves every flag and the function configuration untouched and
        // reports zero bytes consumed.
        if (null == payload || payload.length == 0) return cursor;

        ByteBuffer buffer = ByteBuffer.wrap(payload);

        byte[] fun1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Collects flag bytes while bit 7, the continuation mark, is set; the first byte with it
        // clear ends the run and is kept. For {0x92, 0x05, 0xAA}, 0x92 has bit 7 set and 0x05 does
        // not, so fun1 is {0x92, 0x05} and 0xAA is left.
        while (buffer.hasRemaining()) {
            byte item = buffer.get();
            bos.write(item);
            if (!CHexConver.checkBitValue(item, 7)) {
                break;
            }
        }
        fun1 = bos.toByteArray();
        if (fun1.length == 0) return cursor;
        // Only the first flag byte is decoded; continuation bytes are consumed but their bits
        // ignored. For 0x92 (bits 1, 4 and 7 set), translation and function configuration become
        // true and the other three flags false.
        isSupportReplaceTone = CHexConver.checkBitValue(fun1[0], 0);
        isSupportTranslation = CHexConver.checkBitValue(fun1[0], 1);
        isUseA2dpPlay = CHexConver.checkBitValue(fun1[0], 2);
        isSupportHealthData = CHexConver.checkBitValue(fun1[0], 3);
        isSupportFunctionConfiguration = CHexConver.checkBitValue(fun1[0], 4);
        // Counts the flag bytes consumed, 2 in the example above, before any configuration bytes
        // are added.
        cursor = buffer.position();
        if (isSupportFunctionConfiguration && buffer.hasRemaining()) {//存在配置项
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            if (null == functionConfiguration) functionConfiguration = new FunctionConfiguration();
            // An existing configuration is reused on a later parse; the total returned is the flag
            // byte count plus whatever parseData reports for the remaining bytes.
            cursor += functionConfiguration.parseData(bytes);
        }
        return cursor;
    }

    @Override
    public String toString() {
        return "TwsHeadsetConfiguration{" +
                "version=" + getVersion() +
                ", isSupportReplaceTone=" + isSupportReplaceTone +
                ", isSupportTranslation=" + isSupportTranslation +
                ", isUseA2dpPlay=" + isUseA2dpPlay +
                ", isSupportHealthData=" + isSupportHealthData +
                ", isSupportFunctionConfiguration=" + isSupportFunctionConfiguration +
                ",\nfunctionConfiguration=" + functionConfiguration +
                '}';
    }
}
