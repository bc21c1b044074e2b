package com.jieli.bluetooth.interfaces.rcsp.charging_case;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.charging_case.ChargingCaseInfo;
import com.jieli.bluetooth.bean.command.health.message.Weather;
import com.jieli.bluetooth.bean.message.MessageInfo;
import com.jieli.bluetooth.bean.settings.v0.BoundDeviceState;
import com.jieli.bluetooth.bean.settings.v0.ResourceInfo;
import com.jieli.bluetooth.bean.settings.v0.SDKMessage;
import com.jieli.bluetooth.bean.settings.v0.ScreenInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.DeleteCallback;

import java.util.List;

public interface IChargingCaseOp {

    /**
     * 添加充电仓监听
     * @param listener OnChargingCaseListener
     */
    void addOnChargingCaseListener(OnChargingCaseListener listener);

    /**
     * 移除充电仓监听
     * @param listener OnChargingCaseListener
     */
    void removeOnChargingCaseListener(OnChargingCaseListener listener);

    /**
     * 判断充电仓功能是否已初始化
     * @param device 充电仓设备
     * @return boolean
     */
    boolean isInit(BluetoothDevice device);

    /**
     * 获取充电仓信息
     * @param device 充电仓设备
     * @return ChargingCaseInfo
     */
    ChargingCaseInfo getChargingCaseInfo(BluetoothDevice device);

    /**
     * 查询充电仓基本信息
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void readSDKMessage(BluetoothDevice device, OnRcspActionCallback<SDKMessage> callback);

    //region 亮度
    /**
     * 获取亮度信息
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void getBrightness(BluetoothDevice device, OnRcspActionCallback<Integer> callback);

    /**
     * 设置亮度信息
     * @param device 充电仓设备
     * @param brightness 亮度值
     * @param callback OnRcspActionCallback
     */
    void setBrightness(BluetoothDevice device, int brightness, OnRcspActionCallback<Boolean> callback);
    //endregion 亮度

    //region 手电筒
    /**
     * 获取手电筒状态
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void getFlashlightState(BluetoothDevice device, OnRcspActionCallback<Boolean> callback);

    /**
     * 设置手电筒状态
     * @param device 充电仓设备
     * @param isOpen 是否开启
     * @param callback OnRcspActionCallback
     */
    void setFlashlightState(BluetoothDevice device, boolean isOpen, OnRcspActionCallback<Boolean> callback);
    //endregion 手电筒

    //region 文件操作
    /**
     * 获取当前文件系统的在线设备
     * @param device 充电仓设备
     * @return List<SDCardBean>
     */
    List<SDCardBean> getOnlineStorages(BluetoothDevice device);

    /**
     * 删除设备上的文件资源
     * @param device 充电仓设备
     * @param resources List<ResourceInfo>
     * @param deleteCallback DeleteCallback
     */
    void deleteResources(BluetoothDevice device, List<ResourceInfo> resources, DeleteCallback deleteCallback);
    //endregion 文件操作

    //region 消息
    /**
     * 压栈消息
     * @param device 充电仓设备
     * @param info MessageInfo
     * @param callback OnRcspActionCallback
     */
    void pushMessageInfo(BluetoothDevice device, MessageInfo info, OnRcspActionCallback<Boolean> callback);

    /**
     * 移除消息
     * @param device 充电仓设备
     * @param info MessageInfo
     * @param callback OnRcspActionCallback
     */
    void removeMessageInfo(BluetoothDevice device, MessageInfo info, OnRcspActionCallback<Boolean> callback);

    /**
     * 同步天气信息
     * @param device 充电仓设备
     * @param weather Weather
     * @param callback OnRcspActionCallback
     */
    void syncWeatherInfo(BluetoothDevice device, Weather weather, OnRcspActionCallback<Boolean> callback);
    //endregion 消息

    //region 开机动画
    /**
     * 获取充电仓当前开机动画
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void getCurrentBootAnim(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback);

    /**
     * 设置充电仓当前开机动画
     * @param device 充电仓设备
     * @param type 存储类型
     * @param name 文件名称
     * @param callback OnRcspActionCallback
     */
    void setCurrentBootAnim(BluetoothDevice device, int type, String name, OnRcspActionCallback<Boolean> callback);
    //endregion 开机动画

    //region 锁屏壁纸

    /**
     * 浏览锁屏壁纸列表
     * @param device 充电仓设备
     * @param storage 存储设备
     * @param callback OnRcspActionCallback
     */
    void browseWallPapers(BluetoothDevice device, int storage, OnRcspActionCallback<List<RegFile>> callback);

    /**
     * 获取充电仓当前锁屏壁纸
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void getCurrentWallPaper(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback);

    /**
     * 设置充电仓当前锁屏壁纸
     * @param device 充电仓设备
     * @param type 存储类型
     * @param name 文件名称
     * @param callback OnRcspActionCallback
     */
    void setCurrentWallPaper(BluetoothDevice device, int type, String name, OnRcspActionCallback<Boolean> callback);
    //endregion 锁屏壁纸

    //region 通知屏保
    /**
     * 浏览屏保列表
     * @param device 充电仓设备
     * @param storage 存储设备
     * @param callback OnRcspActionCallback
     */
    void browseScreenSavers(BluetoothDevice device, int storage, OnRcspActionCallback<List<RegFile>> callback);

    /**
     * 获取充电仓当前屏保
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void getCurrentScreenSaver(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback);

    /**
     * 设置充电仓当前屏保
     * @param device 充电仓设备
     * @param type 存储类型
     * @param name 文件名称
     * @param callback OnRcspActionCallback
     */
    void setCurrentScreenSaver(BluetoothDevice device, int type, String name, OnRcspActionCallback<Boolean> callback);
    //endregion 通知屏保

    //region 屏幕信息
    /**
     * 读取充电仓屏幕信息
     * @param device 充电仓设备
     * @param callback OnRcspActionCallback
     */
    void readScreenInfo(BluetoothDevice device, OnRcspActionCallback<ScreenInfo> callback);
    //endregion 屏幕信息

    //region 获取充电仓绑定设备信息
    /**
     * @param device        设备
     * @param actionCallback Callback
     */
    void getBoundDeviceState(BluetoothDevice device, OnRcspActionCallback<BoundDeviceState> actionCallback);
    //endregion

}
