// Stand-in for the JieLi SDK's ParseDataUtil (attribute and LTV packing), written from its callers.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.LtvData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParseDataUtil {

    /**
     * Reads AttrBean entries ([len][type][data]) one after another until one does not parse.
     */
    public static List<AttrBean> coverParamDataToAttrBeans(byte[] data) {
        List<AttrBean> list = new ArrayList<>();
        if (data == null) return list;
        int offset = 0;
        while (offset < data.length) {
            AttrBean bean = new AttrBean();
            int read = bean.parseData(Arrays.copyOfRange(data, offset, data.length));
            if (read <= 0) break;
            offset += read;
            list.add(bean);
        }
        return list;
    }

    public static byte[] packLTVPacket(int type, byte[] data) {
        byte[] value = data == null ? new byte[0] : data;
        return new LtvData(value.length + 1, type, value).toData();
    }

    /**
     * The advertisement layout of the earbuds is not known here, so every record passes, as a
     * connectable device.
     */
    public static BleScanMessage isFilterBleDevice(BluetoothOption option, byte[] scanRecord) {
        if (scanRecord == null) return null;
        return new BleScanMessage().setEnableConnect(true);
    }
}
