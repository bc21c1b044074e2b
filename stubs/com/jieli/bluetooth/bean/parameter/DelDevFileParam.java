// Stand-in for the JieLi SDK's DelDevFileParam (a device file to delete), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * [devHandle 4][type][cluster 4][last].
 */
public class DelDevFileParam extends BaseParameter {
    private final int devHandle;
    private final byte type;
    private final int cluster;
    private final boolean last;

    public DelDevFileParam(int devHandle, byte type, int cluster, boolean last) {
        this.devHandle = devHandle;
        this.type = type;
        this.cluster = cluster;
        this.last = last;
    }

    @Override
    public byte[] getParamData() {
        byte[] data = new byte[10];
        System.arraycopy(CHexConver.intToBigBytes(devHandle), 0, data, 0, 4);
        data[4] = type;
        System.arraycopy(CHexConver.intToBigBytes(cluster), 0, data, 5, 4);
        data[9] = (byte) (last ? 1 : 0);
        return data;
    }
}
