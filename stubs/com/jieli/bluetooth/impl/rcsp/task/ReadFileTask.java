// Stand-in for the JieLi SDK's ReadFileTask (reads a big file from the device); the transfer needs the device's file system, so this stand-in refuses to start.
package com.jieli.bluetooth.impl.rcsp.task;

import com.jieli.bluetooth.bean.file.op.ReadFileParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;

public class ReadFileTask extends TaskBase {
    private final ReadFileParam param;

    public ReadFileTask(RcspOpImpl rcspOp, ReadFileParam param, OnTaskStateListener listener) {
        super(rcspOp, listener);
        this.param = param;
    }

    /** @return 4118, unsupported */
    @Override
    public int start() {
        return 4118;
    }

    @Override
    public int cancel(int subCode) {
        return 0;
    }
}
