package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 命令序号生成器接口
 */
public interface CmdSnGenerator {

    /**
     * 获取命令的序号
     * @param target 目标设备
     * @return int
     */
    int getRcspCmdSeq(BluetoothDevice target);
}
