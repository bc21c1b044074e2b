package com.jieli.bluetooth.interfaces.rcsp.auracast;

import com.jieli.bluetooth.interfaces.rcsp.auracast.basic.IAuracastDevice;
import com.jieli.bluetooth.interfaces.rcsp.auracast.receiver.IAuracastReceiver;
import com.jieli.bluetooth.interfaces.rcsp.auracast.transmitter.IAuracastTransmitter;

/**
 * Auracast的辅助操作接口
 */
public interface IAuracastAssistant extends IAuracastDevice, IAuracastReceiver, IAuracastTransmitter {
}
