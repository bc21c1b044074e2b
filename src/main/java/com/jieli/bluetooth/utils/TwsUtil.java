/*
 * Static helpers with no shared state that answer whether a device supports TWS and convert,
 * compare or merge its advertising information. isSupportTws first asks RcspOpImpl for the device
 * info and, where the device reports a configuration, reads the TWS flag from the headset, sound
 * box or dongle configuration. When no flag settles it, the answer falls back to the SDK type list
 * in isTwsProduct. Notify parameters become either an ADVInfoResponse holding the identity and
 * battery fields, or a fuller DevBroadcastMsg. equalsADVInfo compares those same identity and
 * battery fields, and mergeADVInfo moves the settings fields from an older response into a newer
 * one.
 */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;

/**
 * TWS工具类
 */
public class TwsUtil {

    /**
     * 判断是否支持是TWS耳机
     *
     * @param mRcspOp RCSP操作类
     * @param device  设备
     * @return true：支持， false：不支持
     */
    public static boolean isSupportTws(RcspOpImpl mRcspOp, BluetoothDevice device) {
        // A missing operation object, or no device info for this device, means support cannot be
        // shown, so the answer is false rather than an exception.
        if (mRcspOp == null) return false;
        TargetInfoResponse response = mRcspOp.getDeviceInfo(device);
        if (response == null) return false;
        // The configuration is only consulted when the device says it supports device
        // configuration; otherwise the decision goes straight to the SDK type.
        if (response.isSupportDevConfigure()) {
            DeviceConfiguration configuration = mRcspOp.getDeviceConfiguration(device);
            // A null configuration fails every instanceof test and so falls through to the SDK
            // type check, as does any other configuration class.
            if (configuration instanceof TwsHeadsetConfiguration) { //TWS耳机
                TwsHeadsetConfiguration headsetConfiguration = (TwsHeadsetConfiguration) configuration;
                // A headset configuration whose function configuration is unsupported does not
                // return here and also ends at the SDK type fallback.
                if (headsetConfiguration.isSupportFunctionConfiguration()) {
                    return headsetConfiguration.isSupportTws();
                }
            } else if (configuration instanceof SoundBoxConfiguration) { //音箱
                return ((SoundBoxConfiguration) configuration).isSupportTws();
            } else if (configuration instanceof DongleConfiguration) { //Dongle
                return ((DongleConfiguration) configuration).isSupportTws();
            }
        }
        // Reached when no configuration flag gave an answer, so the SDK type alone decides.
        return isTwsProduct(response.getSdkType());
    }

    /**
     * 判断SDK类型是否支持TWS
     *
     * @param sdkType SDK类型
     * @return true：支持TWS， false： 不支持TWS
     */
    public static boolean isTwsProduct(int sdkType) {
        // Only the seven listed SDK type values count as TWS; any other value, including 0 or a
        // negative one, gives false.
        return sdkType == 2 ||
                sdkType == 4 ||
                sdkType == 5 ||
                sdkType == 7 ||
                sdkType == 6 ||
                sdkType == 10 ||
                sdkType == 11;
    }

    /**
     * 合并彼此的广播消息，以当前的广播信息为主
     *
     * @param oldInfo 旧的广播信息
     * @param newInfo 新的广播信息
     * @return 合并后的广播信息
     */
    public static ADVInfoResponse mergeADVInfo(ADVInfoResponse oldInfo, ADVInfoResponse newInfo) {
        // With one side missing, the other is returned unchanged, and two nulls give null.
        if (oldInfo == null) return newInfo;
        if (newInfo == null) return oldInfo;
        // newInfo is changed in place and returned: its own ids and battery and charging fields
        // stay, while the name, mic channel, work model, key and LED settings, in-ear settings,
        // language and modes are overwritten with oldInfo's values.
        newInfo.setDeviceName(oldInfo.getDeviceName());
        newInfo.setMicChannel(oldInfo.getMicChannel());
        newInfo.setWorkModel(oldInfo.getWorkModel());
        newInfo.setKeySettingsList(oldInfo.getKeySettingsList());
        newInfo.setLedSettingsList(oldInfo.getLedSettingsList());
        newInfo.setInEarSettings(oldInfo.getInEarSettings());
        newInfo.setLanguage(oldInfo.getLanguage());
        newInfo.setModes(oldInfo.getModes());
        return newInfo;
    }

    /**
     * 比较两个广播信息是否相等
     *
     * @param info1 广播信息
     * @param info2 广播信息
     * @return true：相等， false：不相等
     */
    public static boolean equalsADVInfo(ADVInfoResponse info1, ADVInfoResponse info2) {
        // Only the vid, pid, uid and the left, right, charging bin and device battery and charging
        // fields are compared, so two responses that differ only in settings such as name or
        // language count as equal; a null on either side, even both, gives false.
        return info1 != null && info2 != null
                && info1.getVid() == info2.getVid()
                && info1.getPid() == info2.getPid()
                && info1.getUid() == info2.getUid()
                && info1.getLeftDeviceQuantity() == info2.getLeftDeviceQuantity()
                && info1.isLeftCharging() == info2.isLeftCharging()
                && info1.getRightDeviceQuantity() == info2.getRightDeviceQuantity()
                && info1.isRightCharging() == info2.isRightCharging()
                && info1.getChargingBinQuantity() == info2.getChargingBinQuantity()
                && info1.isDeviceCharging() == info2.isDeviceCharging();
    }

    /**
     * 将通知设备广播信息参数转换为ADV信息
     *
     * @param param 通知设备广播信息参数
     * @return ADV信息
     */
    public static ADVInfoResponse convertADVInfoFromBroadcast(NotifyAdvInfoParam param) {
        if (param == null) return null;
        // Only the identity and battery fields are filled, the same set equalsADVInfo compares;
        // every settings field keeps the default of a new ADVInfoResponse.
        ADVInfoResponse newInfo = new ADVInfoResponse();
        newInfo.setPid(param.getPid());
        newInfo.setVid(param.getVid());
        newInfo.setUid(param.getUid());
        newInfo.setLeftDeviceQuantity(param.getLeftDeviceQuantity());
        newInfo.setLeftCharging(param.isLeftCharging());
        newInfo.setRightDeviceQuantity(param.getRightDeviceQuantity());
        newInfo.setRightCharging(param.isRightCharging());
        newInfo.setChargingBinQuantity(param.getChargingBinQuantity());
        newInfo.setDeviceCharging(param.isDeviceCharging());
        return newInfo;
    }

    /**
     * 将通知设备广播信息参数转换为广播信息
     *
     * @param param 通知设备广播信息参数
     * @return 广播信息
     */
    public static DevBroadcastMsg convertBroadcastFromAdvInfo(NotifyAdvInfoParam param) {
        if (param == null) return null;
        // Besides the identity and battery fields, this copy also carries the device type,
        // version, EDR address, sequence number and action from the parameter.
        DevBroadcastMsg devBroadcastMsg = new DevBroadcastMsg();
        devBroadcastMsg.setPid(param.getPid());
        devBroadcastMsg.setVid(param.getVid());
        devBroadcastMsg.setUid(param.getUid());
        devBroadcastMsg.setDeviceType(param.getDeviceType());
        devBroadcastMsg.setVersion(param.getVersion());
        devBroadcastMsg.setEdrAddr(param.getEdrAddr());
        devBroadcastMsg.setSeq(param.getSeq());
        devBroadcastMsg.setAction(param.getAction());
        devBroadcastMsg.setLeftDeviceQuantity(param.getLeftDeviceQuantity());
        devBroadcastMsg.setLeftCharging(param.isLeftCharging());
        devBroadcastMsg.setRightDeviceQuantity(param.getRightDeviceQuantity());
        devBroadcastMsg.setRightCharging(param.isRightCharging());
        devBroadcastMsg.setChargingBinQuantity(param.getChargingBinQuantity());
        devBroadcastMsg.setDeviceCharging(param.isDeviceCharging());
        return devBroadcastMsg;
    }
}
