// Stand-in for the JieLi SDK's RTCImpl (the RTC link in the controller's class chain), written from its callers.
package com.jieli.bluetooth.impl.rcsp;

/**
 * Sits between EqOpImpl and AuxControlImpl; the callers use no RTC operation of its own.
 */
class RTCImpl extends EqOpImpl {

    public RTCImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }
}
