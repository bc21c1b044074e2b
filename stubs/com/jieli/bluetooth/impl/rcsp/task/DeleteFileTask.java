// Stand-in for the JieLi SDK's DeleteFileTask (deletes device files); it needs the device's file system, so this stand-in refuses to start.
package com.jieli.bluetooth.impl.rcsp.task;

import com.jieli.bluetooth.bean.file.op.DeleteFileParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.filebrowse.interfaces.DeleteCallback;

public class DeleteFileTask extends TaskBase {
    private final DeleteFileParam param;
    private final DeleteCallback callback;

    public DeleteFileTask(RcspOpImpl rcspOp, DeleteFileParam param, DeleteCallback callback, OnTaskStateListener listener) {
        super(rcspOp, listener);
        this.param = param;
        this.callback = callback;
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
