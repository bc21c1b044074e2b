package com.jieli.bluetooth.interfaces.rcsp.small_file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.file.small.SmallFileInfo;

import java.util.List;

/**
 * Receives the list of small files for one structure type whenever that list changes on the given
 * device.
 */
public interface OnSmallFileListener {

    /**
     * 小文件变化通知
     * @param device 设备
     * @param structureType 文件结构类型
     * @param fileInfos 文件列表
     */
    void onSmallFileChange(BluetoothDevice device, int structureType, List<SmallFileInfo> fileInfos);
}
