// Stand-in for the JieLi SDK's NotifyCommunicationWayParam (the link the device should move to), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;

public class NotifyCommunicationWayParam extends BaseParameter {
    /** 0: BLE, 1: SPP. */
    private final int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
        setParamData(new byte[]{(byte) way});
    }

    public int getWay() {
        return way;
    }
}
