/*
 * Provides device-level RCSP operations (system info reads and writes, device info, device
 * configuration, reboot and mode switching) by building commands and handing them to the wrapped
 * RcspOpImpl, which does the sending, listener registration and lifecycle work. Most requests
 * follow one path: a CommandBuilder call produces the command, the three-argument sendRcspCommand
 * forwards it, and a BooleanRcspActionCallback or CustomRcspActionCallback tagged with the method
 * name adapts the result for the caller's OnRcspActionCallback. Bad parameters are reported
 * through the callback instead of being sent. Device configuration is cached in the
 * DeviceStatusManager taken from the wrapped operator; readDeviceConfiguration reads that cache
 * first and fills it on success.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.configuration.GetDevConfigureCmd;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.IBasicOp;
import com.jieli.bluetooth.interfaces.rcsp.IRcspOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.List;

/**
 * 基础操作实现类
 */
class BasicOpImpl implements IRcspOp, IBasicOp {
    /**
     * Log tag comes from the runtime class, so subclasses log under their own simple name rather
     * than this one.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Wrapped operator that the delegating methods forward to; it also supplies statusManager in
     * the constructor.
     */
    protected final RcspOpImpl rcspOp;
    protected final DeviceStatusManager statusManager;
    /**
     * Obtained from DeviceAddrManager.getInstance() and kept as a protected field for subclasses.
     */
    protected final DeviceAddrManager deviceAddrManager;

    public BasicOpImpl(RcspOpImpl rcspOp) {
        // The wrapped operator is stored first because the next line reads the status manager from
        // it.
        this.rcspOp = CommonUtil.checkNotNull(rcspOp, "IRcspOp can not be null.");
        this.statusManager = rcspOp.getStatusManager();
        this.deviceAddrManager = DeviceAddrManager.getInstance();
        JL_Log.d(tag, "init", "clazz : " + this);
    }

    @Override
    public void configure(BluetoothOption option) {
        // Options are kept by the wrapped operator, and getBluetoothOption reads them back from
        // there.
        this.rcspOp.configure(option);
    }

    @Override
    public void destroy() {
        JL_Log.d(tag, "destroy", "");
        // destroy only logs and then calls release(), so destroying this object also releases the
        // wrapped RcspOpImpl.
        release();
    }

    @Override
    public BluetoothOption getBluetoothOption() {
        return rcspOp.getBluetoothOption();
    }

    @Override
    public void getCurrentDevModeInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Same get-system-info request as getDevStorageInfo below, with function -1; the two
        // differ only in the attribute mask (64 here, 4 there).
        getDevSysInfo(device, -1, 64, callback);
    }

    @Override
    public void getDevStorageInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        getDevSysInfo(device, -1, 4, callback);
    }

    @Override
    public void getDevSysInfo(BluetoothDevice device, int function, int attrMask, OnRcspActionCallback<Boolean> callback) {
        // The int function is narrowed to a byte with CHexConver.intToByte. The callback is typed
        // Boolean, so the caller learns only the command outcome, not the attribute values.
        sendRcspCommand(device, CommandBuilder.buildGetSysInfoCmd(CHexConver.intToByte(function), attrMask), new BooleanRcspActionCallback("getDevSysInfo", callback));
    }

    @Override
    public DeviceConfiguration getDeviceConfiguration(BluetoothDevice device) {
        return this.rcspOp.getDeviceConfiguration(device);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.rcspOp.getDeviceInfo();
    }

    public RcspOpImpl getRcspOp() {
        return this.rcspOp;
    }

    public DeviceStatusManager getStatusManager() {
        return statusManager;
    }

    @Override
    public boolean isRcspInit() {
        // Both isRcspInit overloads, with and without a device, defer to the wrapped operator.
        return this.rcspOp.isRcspInit();
    }

    @Override
    public void readDeviceConfiguration(BluetoothDevice device, OnRcspActionCallback<DeviceConfiguration> callback) {
        // A cached configuration wins: if the status manager already holds one, the callback gets
        // it at once and no command is sent.
        DeviceConfiguration config = statusManager.getDeviceConfigure(device);
        if (config != null) {
            if (callback != null) {
                callback.onSuccess(device, config);
            }
            return;
        }
        // With no cached value, the stored device info decides the outcome. Null is reported as a
        // disconnect error, and a device whose system expand functions lack configure support gets
        // an unsupported-function error.
        TargetInfoResponse deviceInfo = getDeviceInfo(device);
        if (deviceInfo == null) {
            CommonUtil.callbackErrorEvent(tag, "readDeviceConfiguration", callback, device, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        if (!deviceInfo.getSysExpandFunc().isSupportDevConfigure()) {
            CommonUtil.callbackErrorEvent(tag, "readDeviceConfiguration", callback, device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }
        // A GetDevConfigureCmd is sent only after both checks pass, and the parser below turns its
        // reply into the result.
        sendRcspCommand(device, new GetDevConfigureCmd(),
                new CustomRcspActionCallback("readDeviceConfiguration", callback, new IResponseParser<DeviceConfiguration>() {
                    @Override
                    public DeviceConfiguration obtainResult(BluetoothDevice device, CommandBase cmd) {
                        // A null command, a non-zero status or a missing response yields null, and
                        // the cache stays untouched.
                        if (cmd == null || cmd.getStatus() != 0 || cmd.getResponse() == null)
                            return null;
                        DeviceConfiguration configuration = ((GetDevConfigureCmd) cmd).getResponse().getDeviceConfiguration();
                        // Storing the parsed configuration means the next readDeviceConfiguration
                        // for this device returns from the cache without sending a command.
                        statusManager.updateDeviceConfigure(device, configuration);
                        return configuration;
                    }

                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase cmd) {
                        return 0;
                    }
                }));
    }

    @Override
    public void rebootDevice(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildRebootCmd(), new BooleanRcspActionCallback("rebootDevice", callback));
    }

    @Override
    public void registerOnRcspCallback(OnRcspCallback callback) {
        this.rcspOp.registerOnRcspCallback(callback);
    }

    @Override
    public void registerOnRcspEventListener(OnRcspEventListener listener) {
        rcspOp.registerOnRcspEventListener(listener);
    }

    @Override
    public void release() {
        JL_Log.i(tag, "release", "clazz : " + this);
        this.rcspOp.release();
    }

    @Override
    public void requestDeviceInfo(BluetoothDevice device, int infoType, OnRcspActionCallback<DeviceInfo> callback) {
        // The parser ignores the reply command's contents and returns getDeviceInfo(device) from
        // the wrapped operator. The callback therefore receives whatever device info that operator
        // holds when the parser runs.
        sendRcspCommand(device, CommandBuilder.buildGetDeviceInfoCmd(infoType),
                new CustomRcspActionCallback("requestDeviceInfo", callback, new CommonResponseParser<DeviceInfo>() {
                    @Override
                    public DeviceInfo obtainResult(BluetoothDevice device, CommandBase successResponseCmd) {
                        return BasicOpImpl.this.getDeviceInfo(device);
                    }
                }));
    }

    @Override
    public void sendCommandAsync(BluetoothDevice device, CommandBase command, int priority, RcspCommandCallback callback) {
        this.rcspOp.sendCommandAsync(device, command, priority, callback);
    }

    @Override
    public void sendCommandResponse(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        this.rcspOp.sendCommandResponse(device, command, callback);
    }

    @Override
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, int priority, RcspCommandCallback callback) {
        // Overload with an explicit priority; the helper methods in this class all call the
        // three-argument overload at the end of the class instead.
        this.rcspOp.sendRcspCommand(device, command, priority, callback);
    }

    @Override
    public void sendRcspResponse(BluetoothDevice device, CommandBase command) {
        this.rcspOp.sendRcspResponse(device, command);
    }

    @Override
    public void setDevSysInfo(BluetoothDevice device, int function, List<AttrBean> systemInfoList, OnRcspActionCallback<Boolean> callback) {
        // The function value is narrowed to a byte as in getDevSysInfo, and the attribute list
        // goes to the builder as given.
        sendRcspCommand(device, CommandBuilder.buildSetSysInfoCmd(CHexConver.intToByte(function), systemInfoList),
                new BooleanRcspActionCallback("setDevSysInfo", callback));
    }

    @Override
    public void switchConnectedDevice(BluetoothDevice device) {
        this.rcspOp.switchConnectedDevice(device);
    }

    @Override
    public void switchDeviceMode(BluetoothDevice device, int sourceDeviceMode, OnRcspActionCallback<Boolean> callback) {
        // Map the public mode value to the protocol's mode value
        Integer deviceMode;
        // Values 0 to 4 pass through unchanged, 8 becomes 5 and 9 becomes 6. For example,
        // switchDeviceMode(dev, 8, cb) sends a switch-mode command with byte 5, while 5, 6, 7 or
        // any other input falls to the default case.
        switch (sourceDeviceMode) {
            case 0:
                deviceMode = 0;
                break;
            case 1:
                deviceMode = 1;
                break;
            case 2:
                deviceMode = 2;
                break;
            case 3:
                deviceMode = 3;
                break;
            case 4:
                deviceMode = 4;
                break;
            case 8:
                deviceMode = 5;
                break;
            case 9:
                deviceMode = 6;
                break;
            default:
                deviceMode = null;
                break;
        }
        // An unmapped mode is reported as a parameter error with the message "undefined mode" and
        // nothing is sent; with a null callback the call simply returns.
        if (null == deviceMode) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "undefined mode"));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSwitchModeCmd(CHexConver.intToByte(deviceMode)), new BooleanRcspActionCallback("switchDeviceMode", callback));
    }

    @Override
    public void unregisterOnRcspCallback(OnRcspCallback callback) {
        this.rcspOp.unregisterOnRcspCallback(callback);
    }

    @Override
    public void unregisterOnRcspEventListener(OnRcspEventListener listener) {
        rcspOp.unregisterOnRcspEventListener(listener);
    }

    @Override
    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return rcspOp.getDeviceInfo(device);
    }

    @Override
    public boolean isRcspInit(BluetoothDevice device) {
        return rcspOp.isRcspInit(device);
    }

    @Override
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        rcspOp.sendRcspCommand(device, command, callback);
    }

}
