// Stand-in for the JieLi SDK's RcspOpImpl (the RCSP session over a Bluetooth link: init, send, receive, events), written from its callers.
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.data.ReceivedDataInfo;
import com.jieli.bluetooth.bean.data.SendDataInfo;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.double_connect.DoubleConnectionState;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.device.status.DevStorageInfo;
import com.jieli.bluetooth.bean.device.voice.AdaptiveData;
import com.jieli.bluetooth.bean.device.voice.SceneDenoising;
import com.jieli.bluetooth.bean.device.voice.SmartNoPick;
import com.jieli.bluetooth.bean.device.voice.VocalBooster;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.device.voice.WindNoiseDetection;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CmdSnGenerator;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothProxy;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.IRcspOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.handler.IDataHandler;
import com.jieli.bluetooth.tool.handler.OnRcspHandlerListener;
import com.jieli.bluetooth.tool.handler.RcspDataHandler;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The subclass owns the Bluetooth link: it says whether a device is connected and writes the
 * bytes. This class runs RCSP over it: when a link comes up it reads the device info and reports
 * onRcspInit, it numbers and queues commands, matches replies, and turns device pushes into
 * OnRcspCallback and OnRcspEventListener events.
 */
public abstract class RcspOpImpl implements IRcspOp, IBluetoothProxy, CmdSnGenerator {
    /** Milliseconds a command waits for its reply before it is sent again. */
    public static final int DEFAULT_TIMEOUT_MS = 2000;

    protected final String TAG = getClass().getSimpleName();
    protected final Context context;
    protected BluetoothOption option;
    protected final DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance();

    private final IDataHandler dataHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnRcspCallback> rcspCallbacks = new CopyOnWriteArrayList<>();
    private final List<OnRcspEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> snMap = new ConcurrentHashMap<>();
    private final Set<String> initDevices = ConcurrentHashMap.newKeySet();
    private volatile BluetoothDevice connectedDevice;

    public RcspOpImpl(Context context, BluetoothOption option) {
        this.context = context;
        this.option = option == null ? BluetoothOption.createDefaultOption() : option;
        this.dataHandler = new RcspDataHandler(this, handlerListener);
    }

    private final OnRcspHandlerListener handlerListener = new OnRcspHandlerListener() {
        @Override
        public void onReceivedCommand(BluetoothDevice device, CommandBase command) {
            mainHandler.post(() -> {
                if (command.isResponseCmd()) {
                    handleRcspResponse(device, command);
                } else {
                    handleRcspCommand(device, command);
                }
            });
        }

        @Override
        public void onError(BluetoothDevice device, BaseError baseError) {
            for (OnRcspCallback callback : rcspCallbacks) callback.onRcspError(device, baseError);
        }
    };

    // ---- the link ----

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * 1 starts the RCSP init of the device; 0 and 2 end its session. Every status is passed to
     * OnRcspCallback.onConnectStateChange.
     */
    @Override
    public void notifyBtDeviceConnection(BluetoothDevice device, int status) {
        if (device == null) return;
        for (OnRcspCallback callback : rcspCallbacks) callback.onConnectStateChange(device, status);
        if (status == 1) {
            startRcspInit(device);
        } else if (status == 0 || status == 2) {
            initDevices.remove(device.getAddress());
            snMap.remove(device.getAddress());
            if (BluetoothUtil.deviceEquals(device, connectedDevice)) {
                connectedDevice = null;
                for (String address : initDevices) {
                    BluetoothDevice other = BluetoothUtil.getRemoteDevice(address);
                    if (other != null) {
                        switchConnectedDevice(other);
                        break;
                    }
                }
            }
        }
    }

    /** Whether the Bluetooth link of the device is up. */
    public abstract boolean isConnectedBtDevice(BluetoothDevice device);

    @Override
    public void notifyReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (device == null || data == null) return;
        dataHandler.addRecvData(new ReceivedDataInfo(device, data));
    }

    /**
     * Reads the whole device info; its reply makes the device ready (code 0), a failure reports
     * the error's sub code.
     */
    private void startRcspInit(BluetoothDevice device) {
        sendRcspCommand(device, CommandBuilder.buildGetDeviceInfoCmd(-1), new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase command) {
                if (command.getStatus() != 0 || !(command instanceof GetTargetInfoCmd) || ((GetTargetInfoCmd) command).getResponse() == null) {
                    onErrCode(device, BaseError.buildResponseBadStatus(command.getStatus(), command.getId(), command.getOpCodeSn()));
                    return;
                }
                deviceStatusManager.updateDeviceTargetInfo(device, ((GetTargetInfoCmd) command).getResponse());
                initDevices.add(device.getAddress());
                if (connectedDevice == null) connectedDevice = device;
                JL_Log.i(TAG, "rcspInit", "device : " + printBtDeviceInfo(device) + ", " + getDeviceInfo(device));
                for (OnRcspCallback callback : rcspCallbacks) callback.onRcspInit(device, 0);
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                JL_Log.w(TAG, "rcspInit", "device : " + printBtDeviceInfo(device) + ", " + error);
                for (OnRcspCallback callback : rcspCallbacks) callback.onRcspInit(device, error.getSubCode());
            }
        });
    }

    @Override
    public boolean isRcspInit() {
        return isRcspInit(connectedDevice);
    }

    @Override
    public boolean isRcspInit(BluetoothDevice device) {
        return device != null && initDevices.contains(device.getAddress());
    }

    @Override
    public void switchConnectedDevice(BluetoothDevice device) {
        if (device == null || BluetoothUtil.deviceEquals(device, connectedDevice)) return;
        connectedDevice = device;
        for (OnRcspCallback callback : rcspCallbacks) callback.onSwitchConnectedDevice(device);
    }

    public String printBtDeviceInfo(BluetoothDevice device) {
        return BluetoothUtil.printBtDeviceInfo(context, device);
    }

    // ---- state ----

    public DeviceStatusManager getStatusManager() {
        return deviceStatusManager;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return getDeviceInfo(connectedDevice);
    }

    @Override
    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return deviceStatusManager.getDeviceInfo(device);
    }

    @Override
    public DeviceConfiguration getDeviceConfiguration(BluetoothDevice device) {
        return deviceStatusManager.getDeviceConfigure(device);
    }

    @Override
    public void configure(BluetoothOption option) {
        if (option != null) this.option = option;
    }

    @Override
    public BluetoothOption getBluetoothOption() {
        return option;
    }

    @Override
    public void registerOnRcspCallback(OnRcspCallback callback) {
        if (callback != null && !rcspCallbacks.contains(callback)) rcspCallbacks.add(callback);
    }

    @Override
    public void unregisterOnRcspCallback(OnRcspCallback callback) {
        rcspCallbacks.remove(callback);
    }

    @Override
    public void registerOnRcspEventListener(OnRcspEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) eventListeners.add(listener);
    }

    @Override
    public void unregisterOnRcspEventListener(OnRcspEventListener listener) {
        eventListeners.remove(listener);
    }

    // ---- sending ----

    @Override
    public int getRcspCmdSeq(BluetoothDevice target) {
        String key = target == null ? "" : target.getAddress();
        Integer sn = snMap.get(key);
        int next = sn == null ? 0 : (sn + 1) & 0xFF;
        snMap.put(key, next);
        return next;
    }

    /**
     * @param type 1 for a command of this side, 0 for the reply to one of the device's
     */
    public void sendCommand(BluetoothDevice device, CommandBase command, int type, int timeoutMs,
                            CommandCallback callback, RcspCommandCallback rcspCallback) {
        if (command == null || device == null || !isDeviceConnected(device)) {
            BaseError error = new BaseError(1, 4097, "device not connected or no command.");
            if (rcspCallback != null) rcspCallback.onErrCode(device, error);
            if (callback != null) callback.onErrCode(error);
            return;
        }
        if (type == 1) {
            command.setOpCodeSn(getRcspCmdSeq(device));
            CommandHelper.getInstance().putCommandBase(device, command);
        }
        dataHandler.addSendData(new SendDataInfo(device, type, command, timeoutMs, callback, rcspCallback)
                .setDeviceReceiveMtu(deviceStatusManager.getMaxReceiveMtu(device)));
    }

    @Override
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        sendRcspCommand(device, command, DEFAULT_TIMEOUT_MS, callback);
    }

    @Override
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, int timeoutMs, RcspCommandCallback callback) {
        sendCommand(device, command, 1, timeoutMs, null, callback);
    }

    @Override
    public void sendCommandAsync(BluetoothDevice device, CommandBase command, int timeoutMs, RcspCommandCallback callback) {
        sendRcspCommand(device, command, timeoutMs, callback);
    }

    @Override
    public void sendCommandResponse(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        sendCommand(device, command, 0, DEFAULT_TIMEOUT_MS, null, callback);
    }

    @Override
    public void sendRcspResponse(BluetoothDevice device, CommandBase command) {
        sendCommandResponse(device, command, null);
    }

    // ---- receiving ----

    /**
     * A reply the device sent; system info replies also reach the event listeners.
     */
    public void handleRcspResponse(BluetoothDevice device, CommandBase command) {
        if (command instanceof GetSysInfoCmd && command.getStatus() == 0) {
            SysInfoResponse response = ((GetSysInfoCmd) command).getResponse();
            if (response != null) dispatchSysInfo(device, response.getFunction(), response.getAttrs());
        }
    }

    /**
     * A command the device sent: data commands go to onRcspDataCmd, the others to onRcspCommand.
     */
    public void handleRcspCommand(BluetoothDevice device, CommandBase command) {
        if (command instanceof UpdateSysInfoCmd) {
            UpdateSysInfoParam param = ((UpdateSysInfoCmd) command).getParam();
            if (param != null) dispatchSysInfo(device, param.getFunction(), param.getAttrBeanList());
        }
        for (OnRcspCallback callback : rcspCallbacks) {
            if (command instanceof DataCmd) {
                callback.onRcspDataCmd(device, command);
            } else {
                callback.onRcspCommand(device, command);
            }
        }
    }

    /**
     * The attributes of the public function that have an event (see CommandBuilder's ATTR_*).
     */
    private void dispatchSysInfo(BluetoothDevice device, byte function, List<AttrBean> attrs) {
        if ((function & 0xFF) != CommandBuilder.FUNCTION_PUBLIC || attrs == null) return;
        for (AttrBean attr : attrs) {
            byte[] data = attr.getAttrData();
            if (data == null || data.length == 0) continue;
            switch (attr.getType() & 0xFF) {
                case CommandBuilder.ATTR_BATTERY: {
                    BatteryInfo info = new BatteryInfo().setBattery(data[0] & 0x7F).setCharging((data[0] & 0x80) != 0);
                    for (OnRcspEventListener l : eventListeners) l.onBatteryChange(device, info);
                    break;
                }
                case CommandBuilder.ATTR_VOLUME: {
                    VolumeInfo info = new VolumeInfo().setVolume(data[0] & 0xFF);
                    DeviceInfo deviceInfo = getDeviceInfo(device);
                    if (deviceInfo != null) info.setMaxVol(deviceInfo.getMaxVol());
                    for (OnRcspEventListener l : eventListeners) l.onVolumeChange(device, info);
                    break;
                }
                case CommandBuilder.ATTR_DEV_STORAGE: {
                    DevStorageInfo info = new DevStorageInfo();
                    info.parseData(data);
                    for (OnRcspEventListener l : eventListeners) l.onDevStorageInfoChange(device, info);
                    break;
                }
                case CommandBuilder.ATTR_EQ: {
                    byte[] gains = new byte[data.length - 1];
                    System.arraycopy(data, 1, gains, 0, gains.length);
                    EqInfo info = new EqInfo(data[0] & 0x7F, gains);
                    info.setDynamic((data[0] & 0x80) != 0);
                    for (OnRcspEventListener l : eventListeners) l.onEqChange(device, info);
                    break;
                }
                case CommandBuilder.ATTR_DEVICE_MODE:
                    for (OnRcspEventListener l : eventListeners) l.onDeviceModeChange(device, data[0] & 0xFF);
                    break;
                case CommandBuilder.ATTR_VOICE_MODE_LIST: {
                    List<VoiceMode> modes = new ArrayList<>();
                    for (byte mode : data) modes.add(new VoiceMode().setMode(mode & 0xFF));
                    for (OnRcspEventListener l : eventListeners) l.onVoiceModeList(device, modes);
                    break;
                }
                case CommandBuilder.ATTR_CURRENT_VOICE_MODE: {
                    byte[] extra = new byte[data.length - 1];
                    System.arraycopy(data, 1, extra, 0, extra.length);
                    VoiceMode mode = new VoiceMode().setMode(data[0] & 0xFF).setData(extra);
                    for (OnRcspEventListener l : eventListeners) l.onCurrentVoiceMode(device, mode);
                    break;
                }
                case CommandBuilder.ATTR_VOICE_FUNC: {
                    VoiceFunc func = voiceFunc(data[0] & 0xFF);
                    if (func == null) break;
                    byte[] raw = new byte[data.length - 1];
                    System.arraycopy(data, 1, raw, 0, raw.length);
                    func.parseRawData(raw);
                    for (OnRcspEventListener l : eventListeners) l.onVoiceFunctionChange(device, func);
                    break;
                }
                case CommandBuilder.ATTR_DOUBLE_CONNECTION: {
                    DoubleConnectionState state = new DoubleConnectionState().setData(data);
                    for (OnRcspEventListener l : eventListeners) l.onDoubleConnectionChange(device, state);
                    break;
                }
            }
        }
    }

    private static VoiceFunc voiceFunc(int type) {
        switch (type) {
            case 1:
                return new AdaptiveData();
            case 2:
                return new SmartNoPick();
            case 3:
                return new SceneDenoising();
            case 4:
                return new VocalBooster();
            case 5:
                return new WindNoiseDetection();
            default:
                return null;
        }
    }

    @Override
    public void release() {
        dataHandler.release();
        mainHandler.removeCallbacksAndMessages(null);
        rcspCallbacks.clear();
        eventListeners.clear();
        initDevices.clear();
        connectedDevice = null;
    }

    @Override
    public void destroy() {
        release();
    }
}
