// Stand-in for the JieLi SDK's UpdateSysInfoParam (system info attributes pushed by the device), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * [function][attributes...], the layout SetSysInfoParam writes.
 */
public class UpdateSysInfoParam extends BaseParameter {
    private byte function = -1;
    private List<AttrBean> attrBeanList = new ArrayList<>();

    public int parseData(byte[] data) {
        setParamData(data);
        if (data == null || data.length == 0) return 0;
        function = data[0];
        byte[] attrs = new byte[data.length - 1];
        System.arraycopy(data, 1, attrs, 0, attrs.length);
        attrBeanList = ParseDataUtil.coverParamDataToAttrBeans(attrs);
        return data.length;
    }

    public byte getFunction() {
        return function;
    }

    public List<AttrBean> getAttrBeanList() {
        return attrBeanList;
    }
}
