// Stand-in for the JieLi SDK's IEqOp (EQ and hearing assist operations), written from EqOpImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.device.eq.DynamicLimiterParam;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.ReverberationParam;
import com.jieli.bluetooth.bean.device.hearing.HearingAssistInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequenciesInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequencyInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface IEqOp {

    void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback);

    void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getExpandDataInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void getHearingAssistInfo(BluetoothDevice device, OnRcspActionCallback<HearingAssistInfo> callback);

    void setDynamicLimiterParameter(BluetoothDevice device, DynamicLimiterParam param, OnRcspActionCallback<Boolean> callback);

    void setExpandDataInfo(BluetoothDevice device, int type, byte[] data, OnRcspActionCallback<Boolean> callback);

    void setHearingAssistFrequencies(BluetoothDevice device, HearingFrequenciesInfo frequenciesInfo, OnRcspActionCallback<Boolean> callback);

    void setHearingAssistFrequency(BluetoothDevice device, HearingFrequencyInfo frequencyInfo, OnRcspActionCallback<Boolean> callback);

    void setReverberationParameter(BluetoothDevice device, ReverberationParam param, OnRcspActionCallback<Boolean> callback);

    void stopHearingAssistFitting(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);
}
