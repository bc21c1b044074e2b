// Stand-in for the JieLi SDK's PublicSettingsCmd (opcode 51: reads or writes one public setting), written from its callers.
package com.jieli.bluetooth.bean.command.setting;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.settings.v0.BoundDeviceState;
import com.jieli.bluetooth.bean.settings.v0.BrightnessSetting;
import com.jieli.bluetooth.bean.settings.v0.FlashlightSetting;
import com.jieli.bluetooth.bean.settings.v0.FunctionResource;
import com.jieli.bluetooth.bean.settings.v0.SDKMessage;
import com.jieli.bluetooth.bean.settings.v0.ScreenInfo;
import com.jieli.bluetooth.bean.settings.v0.SettingFunction;
import com.jieli.bluetooth.bean.settings.v0.tone.ReplaceToneFunction;

public class PublicSettingsCmd extends CommandWithParamAndResponse<PublicSettingsCmd.Param, PublicSettingsCmd.Response> {

    public PublicSettingsCmd(Param param) {
        super(51, PublicSettingsCmd.class.getSimpleName(), param);
    }

    public static class Param extends BaseParameter {
        private final SettingFunction settingFunction;

        public Param(SettingFunction settingFunction) {
            this.settingFunction = settingFunction;
            setParamData(settingFunction == null ? new byte[0] : settingFunction.toData());
        }

        public SettingFunction getSettingFunction() {
            return settingFunction;
        }
    }

    /**
     * [result][setting function].
     */
    public static class Response extends CommonResponse {
        private int result = -1;
        private SettingFunction settingData;

        public int parseData(byte[] data) {
            setRawData(data);
            if (data == null || data.length == 0) return 0;
            result = data[0] & 0xFF;
            byte[] setting = new byte[data.length - 1];
            System.arraycopy(data, 1, setting, 0, setting.length);
            settingData = toSettingFunction(setting);
            return data.length;
        }

        public int getResult() {
            return result;
        }

        public SettingFunction getSettingData() {
            return settingData;
        }
    }

    /** The setting as the class its function number names; null for fewer than 3 bytes. */
    public static SettingFunction toSettingFunction(byte[] data) {
        if (data == null || data.length < 3) return null;
        switch (data[0] & 0xFF) {
            case 1:
                return new BrightnessSetting(data);
            case 2:
                return new FlashlightSetting(data);
            case 4:
                return new FunctionResource(data);
            case 5:
                return new BoundDeviceState(data);
            case 6:
                return new ReplaceToneFunction(data);
            case 7:
                return new ScreenInfo(data);
            case 8:
                return new SDKMessage(data);
            default:
                return new SettingFunction(data);
        }
    }
}
