// Stand-in for the JieLi SDK's CreateFileTask (sends a big file to the device); the transfer needs the device's file system, so this stand-in refuses to start.
package com.jieli.bluetooth.impl.rcsp.task;

import com.jieli.bluetooth.bean.file.op.CreateFileParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;

public class CreateFileTask extends TaskBase {
    private final CreateFileParam param;

    public CreateFileTask(RcspOpImpl rcspOp, CreateFileParam param, OnTaskStateListener listener) {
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
