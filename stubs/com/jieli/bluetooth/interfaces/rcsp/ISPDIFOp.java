// Stand-in for the JieLi SDK's ISPDIFOp (S/PDIF operations), written from SPDIFImpl, its implementation.
package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.device.spdif.SPDIFAudioSourceInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFPlayStatusInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public interface ISPDIFOp {

    void getSPDIFInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    void setSPDIFPlayStatusInfo(BluetoothDevice device, SPDIFPlayStatusInfo playStatusInfo, OnRcspActionCallback<Boolean> callback);

    void setSPDIFSPDIFAudioSourceInfo(BluetoothDevice device, SPDIFAudioSourceInfo audioSourceInfo, OnRcspActionCallback<Boolean> callback);
}
