// Stand-in for the JieLi SDK's RecordOpImpl (recording through the device's microphone); recording needs the device's audio path, so this stand-in refuses to start.
package com.jieli.bluetooth.impl.rcsp.record;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.record.RecordParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.record.IRecordOp;
import com.jieli.bluetooth.interfaces.rcsp.record.OnRecordStateCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordOpImpl implements IRecordOp {
    private final RcspOpImpl rcspOp;
    /**
     * Never called in this stub, as recording never starts; the SDK reports record states to them.
     */
    private final List<OnRecordStateCallback> callbacks = new CopyOnWriteArrayList<>();

    public RecordOpImpl(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
    }

    @Override
    public void startRecord(BluetoothDevice device, RecordParam params, OnRcspActionCallback<Boolean> callback) {
        if (callback != null) callback.onError(device, new BaseError(4118, "Unsupported function."));
    }

    @Override
    public void stopRecord(BluetoothDevice device, int type, OnRcspActionCallback<Boolean> callback) {
        if (callback != null) callback.onSuccess(device, true);
    }

    @Override
    public boolean isRecording(BluetoothDevice device) {
        return false;
    }

    @Override
    public void addOnRecordStateCallback(OnRecordStateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public void removeOnRecordStateCallback(OnRecordStateCallback callback) {
        callbacks.remove(callback);
    }

    public void destroy() {
        callbacks.clear();
    }
}
