// Stand-in for the JieLi SDK's SetADVInfoParam (LTV packed settings to write), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class SetADVInfoParam extends BaseParameter {

    public SetADVInfoParam(byte[] data) {
        setParamData(data);
    }
}
