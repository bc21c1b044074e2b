// Stand-in for the JieLi SDK's DataParam (the payload of a data command), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class DataParam extends BaseParameter {

    public DataParam(byte[] data) {
        setParamData(data);
    }
}
