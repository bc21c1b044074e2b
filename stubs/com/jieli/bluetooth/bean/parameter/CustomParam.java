// Stand-in for the JieLi SDK's CustomParam (the payload of a custom command), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class CustomParam extends BaseParameter {

    public CustomParam(byte[] data) {
        setParamData(data);
    }
}
