// Stand-in for the JieLi SDK's RcspLrcReadImpl (reads lyrics over RCSP); the callers only hand it to FileBrowseManager.
package com.jieli.filebrowse.impl;

import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;

public class RcspLrcReadImpl {
    private final RcspOpImpl rcspOp;

    public RcspLrcReadImpl(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
    }

    public RcspOpImpl getRcspOp() {
        return rcspOp;
    }
}
