package com.jieli.bluetooth.interfaces.rcsp.small_file;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.file.small.SmallFileData;
import com.jieli.bluetooth.bean.file.small.SmallFileInfo;
import com.jieli.bluetooth.impl.rcsp.task.small_file.CreateSmallFileTask;
import com.jieli.bluetooth.impl.rcsp.task.small_file.ReadSmallFileTask;
import com.jieli.bluetooth.impl.rcsp.task.small_file.UpdateSmallFileTask;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.util.List;

/**
 * Small-file operations on a device, addressed by a file structure type and a file ID. Queries and
 * deletes finish with a single OnRcspActionCallback result. Create, update and read instead report
 * through OnFlowStateCallback, because those operations run as multi-step flows with their own
 * Param types taken from the matching task classes. isOperating lets callers check whether a flow
 * is already in progress for that device before starting another one. deleteSmallFile yields an
 * Integer result rather than a Boolean success flag.
 */
public interface ISmallFileOp {

    /**
     * 添加小文件监听
     * @param listener OnSmallFileListener
     */
    void addOnSmallFileListener(OnSmallFileListener listener);

    /**
     * 移除小文件监听
     * @param listener OnSmallFileListener
     */
    void removeOnSmallFileListener(OnSmallFileListener listener);

    /**
     * 是否正在操作小文件
     * @param device 设备
     * @return boolean
     */
    boolean isOperating(BluetoothDevice device);

    /**
     * 查询小文件列表
     * @param device 设备
     * @param type 文件结构类型
     * @param callback Callback
     */
    void querySmallFiles(BluetoothDevice device, int type, OnRcspActionCallback<List<SmallFileInfo>> callback);

    /**
     * 创建小文件
     * @param device 设备
     * @param param 参数
     * @param callback Callback
     */
    void createSmallFile(BluetoothDevice device, CreateSmallFileTask.Param param, OnFlowStateCallback<SmallFileInfo> callback);

    /**
     * 更新小文件
     * @param device 设备
     * @param param 参数
     * @param callback Callback
     */
    void updateSmallFile(BluetoothDevice device, UpdateSmallFileTask.Param param, OnFlowStateCallback<SmallFileInfo> callback);

    /**
     * 删除小文件
     * @param device 设备
     * @param structureType 文件结构类型
     * @param fileId 文件ID
     * @param callback Callback
     */
    void deleteSmallFile(BluetoothDevice device, int structureType, int fileId, OnRcspActionCallback<Integer> callback);

    /**
     * 读小文件
     * @param device 设备
     * @param param Param
     * @param callback OnFlowStateCallback
     */
    void readSmallFile(BluetoothDevice device, ReadSmallFileTask.Param param, OnFlowStateCallback<SmallFileData> callback);

}
