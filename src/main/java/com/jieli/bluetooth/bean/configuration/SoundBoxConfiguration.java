/*
 * Holds the feature set reported for a sound box. The constructor passes the version and data to
 * the parent, creates a FunctionConfiguration and parses the same bytes into it. Each capability
 * query asks one sub-function (Auracast, translation or TWS) and answers false whenever that
 * sub-function is null. Building with no arguments parses an empty array, so every query then
 * depends on what FunctionConfiguration yields for no data.
 */
package com.jieli.bluetooth.bean.configuration;

import com.jieli.bluetooth.bean.configuration.function.AuracastFunction;
import com.jieli.bluetooth.bean.configuration.function.FunctionConfiguration;
import com.jieli.bluetooth.bean.configuration.function.TranslationFunction;
import com.jieli.bluetooth.bean.configuration.function.TwsFunction;

/**
 * 音响 配置项
 *
 */
public class SoundBoxConfiguration extends DeviceConfiguration {
    /**
     * Final and set before parsing, so it is never null after construction; only the sub-functions
     * it hands out may be missing.
     */
    private final FunctionConfiguration functionConfiguration;

    public SoundBoxConfiguration() {
        this(0, new byte[0]);
    }

    public SoundBoxConfiguration(int version, byte[] data) {
        super(2, version, data);
        this.functionConfiguration = new FunctionConfiguration();
        // Has to follow the assignment above; parsePayload uses functionConfiguration, and calling
        // it earlier would hit a null field.
        parsePayload(data);
    }

    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    public boolean isSupportAuracast() {
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracast();
    }

    public boolean isSupportAuracastReceiver() {
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracastReceiver();
    }

    public boolean isSupportAuracastTransmitter() {
        AuracastFunction function = functionConfiguration.getAuracastFunction();
        return null != function && function.isSupportAuracastTransmitter();
    }

    public boolean isSupportCallTranslationWithStereo() {
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isSupportCallTranslationWithStereo();
    }

    public boolean isSupportModifyDeviceName() {
        TwsFunction function = functionConfiguration.getTwsFunction();
        return null != function && function.isSupportModifyDeviceName();
    }

    public boolean isSupportTranslation() {
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isSupportTranslation;
    }

    public boolean isSupportTws() {
        TwsFunction function = functionConfiguration.getTwsFunction();
        return null != function && function.isSupportTws();
    }

    public boolean isUseA2dpPlay() {
        TranslationFunction function = functionConfiguration.getTranslationFunction();
        return null != function && function.isUseA2dpPlay();
    }

    @Override
    public int parsePayload(byte[] payload) {
        // The entire payload is function configuration data here, unlike the headset variant, so
        // it is handed over as is and the parser's result returned directly.
        return functionConfiguration.parseData(payload);
    }

    @Override
    public String toString() {
        return "SoundBoxConfiguration{" +
                "functionConfiguration=" + functionConfiguration +
                '}';
    }
}
