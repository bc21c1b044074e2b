/*
 * Wraps an RcspOpImpl in a controller that forwards Bluetooth, RCSP and TWS events to a single
 * BTRcspEventCallbackManager. It also offers scan, connect, history-record and device-search
 * operations. The constructor registers three listener objects, one of them on the
 * JL_BluetoothManager only when the op is one, and destroy removes them and clears the static
 * instance. Most scan and connection calls go through getBluetoothManager, so with a plain
 * RcspOpImpl they return false, null or an empty list, or do nothing. Mandatory-upgrade checks run
 * on connection status 1, on device switches and when a new callback is added. Incoming
 * search-device commands are forwarded and, for type 2, answered.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.search_dev.SearchDevCmd;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.alarm.AlarmListInfo;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DoubleConnectionState;
import com.jieli.bluetooth.bean.device.eq.DynamicLimiterParam;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.eq.ReverberationParam;
import com.jieli.bluetooth.bean.device.fm.ChannelInfo;
import com.jieli.bluetooth.bean.device.fm.FmStatusInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingAssistInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingChannelsStatus;
import com.jieli.bluetooth.bean.device.light.LightControlInfo;
import com.jieli.bluetooth.bean.device.music.ID3MusicInfo;
import com.jieli.bluetooth.bean.device.music.MusicNameInfo;
import com.jieli.bluetooth.bean.device.music.MusicStatusInfo;
import com.jieli.bluetooth.bean.device.music.PlayModeInfo;
import com.jieli.bluetooth.bean.device.pc_slave.PCSlavePlayStatusInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFAudioSourceInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFPlayStatusInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.device.status.DevStorageInfo;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SearchDevResponse;
import com.jieli.bluetooth.bean.response.SearchDevStatusResponse;
import com.jieli.bluetooth.impl.BluetoothOperationImpl;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothDiscovery;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.rcsp.IRcspControl;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallbackManager;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTwsEventListener;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.impl.RcspFileBrowseImpl;
import com.jieli.filebrowse.impl.RcspLrcReadImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Rcsp 协议通信 控制器
 */
public class RCSPController extends PCSlaveImpl implements IRcspControl {

    /**
     * Singleton slot that init sets and destroy clears. It is volatile, so an assignment made on
     * one thread is seen by getInstance on another; init only assigns it while it is null.
     */
    public volatile static RCSPController instance;

    /**
     * Fan-out point for every listener below: each forwarded event reaches the BTRcspEventCallback
     * objects added through addBTRcspEventCallback. It is released in destroy after the listeners
     * are detached.
     */
    public final BTRcspEventCallbackManager callbackManager = new BTRcspEventCallbackManager();

    /**
     * Gets the shared JL_BluetoothManager for this context and option and passes it as the
     * RcspOpImpl, so on this path getBluetoothManager returns it and the Bluetooth event listener
     * is registered.
     */
    public RCSPController(Context context, BluetoothOption option) {
        this(JL_BluetoothManager.getInstance(context, option));
    }

    /**
     * The listener fields are declared further down, but as instance initializers they run after
     * super(rcspOp) returns and before this body, so they are already non-null when registered
     * here.
     */
    public RCSPController(RcspOpImpl rcspOp) {
        super(rcspOp);
        addOnTwsEventListener(twsEventListener);
        registerOnRcspEventListener(rcspEventListener);
        // With a manager, link events arrive through bluetoothEventListener. Without one, only
        // RCSP and TWS events are forwarded, and file browsing and lyric reading are wired to the
        // given op instead.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager != null) {
            manager.addEventListener(bluetoothEventListener);
        } else { //没有蓝牙管理器时，使用传入的RcspOpImpl搭建文件浏览和Lrc歌词阅读
            FileBrowseManager.getInstance().setFileBrowseOperator(new RcspFileBrowseImpl(rcspOp));
            FileBrowseManager.getInstance().setLrcReadOperator(new RcspLrcReadImpl(rcspOp));
        }
    }

    /**
     * Only the first call creates the controller. Later calls, even with different arguments, are
     * ignored until destroy clears the instance.
     */
    public static void init(Context context, BluetoothOption option) {
        if (isInit()) return;
        instance = new RCSPController(context, option);
    }

    /**
     * Same once-only rule, for a caller-supplied RcspOpImpl. Unless that op is itself a
     * JL_BluetoothManager, the scan, connect and history methods here become inert.
     */
    public static void init(RcspOpImpl rcspOp) {
        if (isInit()) return;
        instance = new RCSPController(rcspOp);
    }

    public static boolean isInit() {
        return instance != null;
    }

    /**
     * Returns null before init and after destroy, so callers should check isInit or test for null.
     */
    public static RCSPController getInstance() {
        return instance;
    }

    /**
     * Relays link-level events from the JL_BluetoothManager and is registered only when a manager
     * exists. Most methods forward unchanged; onConnection, onDeviceCommand and
     * onSwitchConnectedDevice do extra work after forwarding.
     */
    public final IBluetoothEventListener bluetoothEventListener = new IBluetoothEventListener() {

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean isBLEEnable) {
            callbackManager.onAdapterStatus(bEnabled, isBLEEnable);
        }

        @Override
        public void onDiscoveryStatus(boolean isBleDiscovery, boolean isStart) {
            callbackManager.onDiscoveryStatus(isBleDiscovery, isStart);
        }

        @Override
        @Deprecated
        public void onDiscovery(BluetoothDevice device) {
            callbackManager.onDiscovery(device);
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
            callbackManager.onDiscovery(device, message);
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int bondStatus) {
            callbackManager.onBondStatus(device, bondStatus);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.d(tag, "onConnection", "callback ---> device : "
                    + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + BluetoothUtil.printConnectionState(status));
            callbackManager.onConnection(device, status);
            // Only connection status 1 triggers the upgrade check. Callbacks first receive the
            // connection event, then onMandatoryUpgrade if the device info asks for it.
            if (status == 1) {
                checkMandatoryUpgrade(device);
            }
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
            callbackManager.onSppStatus(device, status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            callbackManager.onHfpStatus(device, status);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            callbackManager.onA2dpStatus(device, status);
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            callbackManager.onDeviceCommand(device, command);
            // Runs after the general forwarding, so every callback sees the raw command before the
            // search-device handler acts on it and possibly replies.
            handleSearchDevCommand(device, command);
        }

        @Override
        public void onDeviceResponse(BluetoothDevice device, CommandBase command) {
            callbackManager.onDeviceResponse(device, command);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            callbackManager.onDeviceData(device, data);
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, VoiceData vd) {
            callbackManager.onDeviceVoiceData(device, vd);
        }

        @Override
        @Deprecated
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            callbackManager.onDeviceVoiceData(device, data);
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
            callbackManager.onDeviceVadEnd(device);
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
            callbackManager.onShowDialog(device, message);
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            callbackManager.onSwitchConnectedDevice(device);
            // A switch runs the upgrade check without any status condition; checkMandatoryUpgrade
            // itself does nothing when no DeviceInfo is cached for the device.
            checkMandatoryUpgrade(device);
        }

        @Override
        public void onError(BaseError error) {
            callbackManager.onError(error);
        }
    };

    /**
     * Relays RCSP protocol events such as mode, battery, alarms, music, EQ, FM and hearing
     * straight to callbackManager. The only addition is logging on the two alarm events.
     */
    public final OnRcspEventListener rcspEventListener = new OnRcspEventListener() {
        @Override
        public void onDeviceModeChange(BluetoothDevice device, int mode) {
            callbackManager.onDeviceModeChange(device, mode);
        }

        @Override
        public void onExpandFunction(BluetoothDevice device, int functionCode, byte[] data) {
            callbackManager.onExpandFunction(device, functionCode, data);
        }

        @Override
        public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
            callbackManager.onBatteryChange(device, batteryInfo);
        }

        @Override
        public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo) {
            callbackManager.onDevStorageInfoChange(device, devStorageInfo);
        }

        @Override
        public void onSoundCardStatusChange(BluetoothDevice device, long currentFunction, byte[] functionData) {
            callbackManager.onSoundCardStatusChange(device, currentFunction, functionData);
        }

        @Override
        public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
            JL_Log.d(tag, "onAlarmNotify", "device : " + device + ", " + alarmBean);
            callbackManager.onAlarmNotify(device, alarmBean);
        }

        @Override
        public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
            JL_Log.d(tag, "onAlarmStop", "device : " + device + ", " + alarmBean);
            callbackManager.onAlarmStop(device, alarmBean);
        }

        @Override
        public void onAlarmListChange(BluetoothDevice device, AlarmListInfo listInfo) {
            callbackManager.onAlarmListChange(device, listInfo);
        }

        @Override
        public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> bellList) {
            callbackManager.onAlarmDefaultBellListChange(device, bellList);
        }

        @Override
        public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode currVoiceMode) {
            callbackManager.onCurrentVoiceMode(device, currVoiceMode);
        }

        @Override
        public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> supportModeList) {
            callbackManager.onVoiceModeList(device, supportModeList);
        }

        @Override
        public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
            callbackManager.onVoiceFunctionChange(device, voiceFunc);
        }

        @Override
        public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState state) {
            callbackManager.onDoubleConnectionChange(device, state);
        }

        @Override
        public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
            callbackManager.onConnectedBtInfo(device, connectedBtInfo);
        }

        @Override
        public void onMusicNameChange(BluetoothDevice device, MusicNameInfo musicNameInfo) {
            callbackManager.onMusicNameChange(device, musicNameInfo);
        }

        @Override
        public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
            callbackManager.onPlayModeChange(device, playModeInfo);
        }

        @Override
        public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo info) {
            callbackManager.onMusicStatusChange(device, info);
        }

        @Override
        public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo) {
            callbackManager.onID3MusicInfo(device, id3MusicInfo);
        }

        @Override
        public void onPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo info) {
            callbackManager.onPCSlavePlayStatusChange(device, info);
        }

        @Override
        public void onFileFormatChange(BluetoothDevice device, String currentFileFormat) {
            callbackManager.onFileFormatChange(device, currentFileFormat);
        }

        @Override
        public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> channelList) {
            callbackManager.onFmChannelsChange(device, channelList);
        }

        @Override
        public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
            callbackManager.onFmStatusChange(device, fmStatusInfo);
        }

        @Override
        public void onSPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo info) {
            callbackManager.onSPDIFPlayStatusChange(device, info);
        }

        @Override
        public void onSPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo info) {
            callbackManager.onSPDIFAudioSourceInfoChange(device, info);
        }

        @Override
        public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
            callbackManager.onEqPresetChange(device, eqPresetInfo);
        }

        @Override
        public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
            callbackManager.onEqChange(device, eqInfo);
        }

        @Override
        public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
            callbackManager.onSoundCardEqChange(device, eqInfo);
        }

        @Override
        public void onFrequencyTx(BluetoothDevice device, float frequency) {
            callbackManager.onFrequencyTx(device, frequency);
        }

        @Override
        public void onLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo) {
            callbackManager.onLightControlInfo(device, lightControlInfo);
        }

        @Override
        public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo) {
            callbackManager.onHearingAssistInfo(device, hearingAssistInfo);
        }

        @Override
        public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus channelsStatus) {
            callbackManager.onHearingChannelsStatus(device, channelsStatus);
        }

        @Override
        public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
            callbackManager.onReverberation(device, reverberationParam);
        }

        @Override
        public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam dynamicLimiterParam) {
            callbackManager.onDynamicLimiter(device, dynamicLimiterParam);
        }

        @Override
        public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
            callbackManager.onHighAndBassChange(device, high, bass);
        }

        @Override
        public void onAuxStatusChange(BluetoothDevice device, boolean isPlugIn) {
            callbackManager.onAuxStatusChange(device, isPlugIn);
        }

        @Override
        public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
            callbackManager.onVolumeChange(device, volumeInfo);
        }

        @Override
        public void onPeripheralsModeChange(BluetoothDevice device, int currMode) {
            callbackManager.onPeripheralsModeChange(device, currMode);
        }

        @Override
        public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean isConnected, String edrAddress) {
            callbackManager.onPeripheralsConnectStatusChange(device, isConnected, edrAddress);
        }

        @Override
        public void onPhoneCallStatusChange(BluetoothDevice device, int callStatus) {
            callbackManager.onPhoneCallStatusChange(device, callStatus);
        }
    };

    /**
     * Relays TWS events for the listener registered in the constructor; every method forwards
     * unchanged.
     */
    public final OnTwsEventListener twsEventListener = new OnTwsEventListener() {

        @Override
        public void onTwsStatusChange(BluetoothDevice device, boolean isTws) {
            callbackManager.onTwsStatusChange(device, isTws);
        }

        @Override
        public void onDeviceSettingsInfo(BluetoothDevice device, int channel, ADVInfoResponse response) {
            callbackManager.onDeviceSettingsInfo(device, channel, response);
        }

        @Override
        public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg msg) {
            callbackManager.onDeviceBroadcast(device, msg);
        }

        @Override
        public void onDeviceRequestOp(BluetoothDevice device, int requestOp) {
            callbackManager.onDeviceRequestOp(device, requestOp);
        }
    };

    /**
     * The upgrade check runs only when the manager reports the callback as newly added, so a late
     * subscriber still learns of a pending mandatory upgrade on the device in use. When the add
     * returns false, nothing else happens.
     */
    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        if (callbackManager.addBTRcspEventCallback(callback)) {
            checkMandatoryUpgrade(getUsingDevice());
        }
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) {
        callbackManager.removeBTRcspEventCallback(callback);
    }

    public BTRcspEventCallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * 获取使用中的设备
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getUsingDevice() {
        // Reads straight from rcspOp, so it works with or without a Bluetooth manager.
        return rcspOp.getConnectedDevice();
    }

    /**
     * 判断设备是否已连接
     *
     * @param device 蓝牙设备
     * @return true：是，false：不是
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        // Requires both a live link and cached DeviceInfo. A device whose link is up but whose
        // info has not yet been fetched therefore counts as not connected.
        return rcspOp.isDeviceConnected(device) && getDeviceInfo(device) != null;
    }

    /**
     * 判断当前连接的设备是否已连接
     *
     * @return true：是，false：不是
     */
    public boolean isDeviceConnected() {
        return isDeviceConnected(getUsingDevice());
    }

    /**
     * 判断设备是否正在连接
     *
     * @param device 蓝牙设备
     * @return true：正在连接，false：未连接
     */
    public boolean checkDeviceIsConnecting(BluetoothDevice device) {
        // A null device is never reported as connecting.
        if (null == device) return false;
        BluetoothOperationImpl bluetoothOperation = (BluetoothOperationImpl) getBtOperation();
        if (null == bluetoothOperation) return false;
        // Because && binds tighter than ||, isConnecting gates only the getConnectingDevice match.
        // A match on getConnectingBrEdrDevice returns true on its own.
        return bluetoothOperation.isConnecting() && BluetoothUtil.deviceEquals(device, bluetoothOperation.getConnectingDevice())
                ||
                BluetoothUtil.deviceEquals(device, bluetoothOperation.getConnectingBrEdrDevice());
    }

    /**
     * 判断 蓝牙设备是否 正在使用中
     *
     * @param device 蓝牙设备
     * @return true：是，false：不是
     */
    public boolean isUsingDevice(BluetoothDevice device) {
        // True only for a connected device (link plus DeviceInfo) that is also the one rcspOp
        // reports as current. For example, with two devices connected, the one not in use returns
        // false until switchUsingDevice selects it.
        return isDeviceConnected(device) && BluetoothUtil.deviceEquals(device, getUsingDevice());
    }

    /**
     * 切换使用中的设备
     *
     * @param device 蓝牙设备
     */
    public void switchUsingDevice(BluetoothDevice device) {
        // Changes the device that getUsingDevice reports, and with it which device isUsingDevice
        // accepts.
        rcspOp.switchConnectedDevice(device);
    }

    /**
     * 发送数据给蓝牙设备
     *
     * @param device 蓝牙设备
     * @param data   数据
     * @return true: 成功，false: 失败
     */
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        return rcspOp.sendDataToDevice(device, data);
    }

    /**
     * 开始BLE扫描
     *
     * @param timeoutMs 扫描超时 单位毫秒
     * @return true : 扫描开始， false : 无法开始扫描
     */
    public boolean startBleScan(int timeoutMs) {
        // Uses fixed scan type 0 with the caller's timeout; the result follows the rules of
        // startBtScan.
        return startBtScan(0, timeoutMs);
    }

    /**
     * 开始蓝牙扫描
     *
     * @param scanType  扫描类型
     * @param timeoutMs 扫描超时 单位毫秒
     * @return true : 扫描开始， false : 无法开始扫描
     */
    public boolean startBtScan(int scanType, int timeoutMs) {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return false;
        // Success means the manager's scan returned 0. Any other code, or having no manager,
        // yields false, and the caller cannot tell these cases apart.
        return manager.scan(scanType, timeoutMs) == 0;
    }

    /**
     * 停止扫描蓝牙设备
     */
    public void stopScan() {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.stopScan();
    }

    /**
     * 判断蓝牙是否正在扫描
     *
     * @return true ： 正在扫描， false ： 已经停止扫描
     */
    public boolean isScanning() {
        // A null operation, as with a plain RcspOpImpl, reads as not scanning.
        IBluetoothDiscovery operation = getBtOperation();
        if (null == operation) return false;
        return operation.isScanning();
    }

    /**
     * 查找回连记录
     *
     * @param bluetoothDevice 蓝牙设备
     * @return HistoryBluetoothDevice
     */
    public HistoryBluetoothDevice findHistoryBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) return null;
        // Lookup is by the device's address string; a null device returns null without consulting
        // deviceAddrManager.
        return deviceAddrManager.findHistoryBluetoothDevice(bluetoothDevice.getAddress());
    }

    /**
     * 查找回连记录
     *
     * @param address 蓝牙设备地址
     * @return HistoryBluetoothDevice
     */
    public HistoryBluetoothDevice findHistoryBluetoothDevice(String address) {
        return deviceAddrManager.findHistoryBluetoothDevice(address);
    }

    /**
     * 获取蓝牙设备的映射地址
     *
     * @param srcAddress 蓝牙设备地址
     * @return 映射地址
     */
    public String getMappedDeviceAddress(String srcAddress) {
        // Returns null when there is no manager; otherwise the manager decides the mapping.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return null;
        return manager.getMappedDeviceAddress(srcAddress);
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 蓝牙设备
     */
    public void connectDevice(BluetoothDevice device) {
        // Without a manager this returns silently and no connection event follows, so a caller
        // waiting on onConnection hears nothing.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.connect(device);
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 蓝牙设备
     * @param model  连接模式
     */
    public void connectDevice(BluetoothDevice device, int model) {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.connect(device, model);
    }

    /**
     * 连接回连记录
     *
     * @param historyBluetoothDevice 蓝牙设备
     * @param model                  连接模式
     */
    public void connectHistoryBtDevice(HistoryBluetoothDevice historyBluetoothDevice, int model, OnReconnectHistoryRecordListener listener) {
        // The listener is handed to the manager; with no manager it is never invoked.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.reconnectHistoryBluetoothDevice(historyBluetoothDevice, model, listener);
    }

    public void fastConnect() {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.fastConnect();
    }

    /**
     * 断开蓝牙设备
     *
     * @param device 蓝牙设备
     */
    public void disconnectDevice(BluetoothDevice device) {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.disconnect(device);
    }

    /**
     * 移除回连记录
     *
     * @param historyRecord 历史回连记录
     * @param callback      操作回调
     */
    public void removeHistoryBtDevice(HistoryBluetoothDevice historyRecord, IActionCallback<HistoryBluetoothDevice> callback) {
        // As with reconnecting, a missing manager means the callback is never called.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return;
        manager.removeHistoryDevice(historyRecord, callback);
    }

    /**
     * 获取历史回连设备列表
     *
     * @return 设备集合
     */
    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
        JL_BluetoothManager manager = getBluetoothManager();
        // Returns an empty list, not null, when there is no manager, unlike
        // getConnectedDeviceList.
        if (manager == null) return new ArrayList<>();
        return manager.getHistoryBluetoothDeviceList();
    }

    /**
     * 判断是否正在连接
     *
     * @return true：是，false：不是
     */
    public boolean isConnecting() {
        IBluetoothOperation bluetoothOperation = getBtOperation();
        if (null == bluetoothOperation) return false;
        return bluetoothOperation.isConnecting();
    }

    /**
     * 获取已连接的设备列表
     *
     * @return 设备集合
     */
    public List<BluetoothDevice> getConnectedDeviceList() {
        JL_BluetoothManager manager = getBluetoothManager();
        // Returns null without a manager but an empty list when the manager yields null. The
        // manager's list is queried twice, and the value returned comes from the second call.
        if (manager == null) return null;
        return manager.getConnectedDeviceList() == null ? new ArrayList<>()
                : manager.getConnectedDeviceList();
    }

    /**
     * 查找设备
     *
     * @param device   蓝牙设备
     * @param type     设备查找类型
     * @param interval 间隔
     * @param count    次数
     * @param way      查找方式
     * @param callback 结果回调
     */
    @Override
    public void searchDev(BluetoothDevice device, int type, int interval, int count, int way, OnRcspActionCallback<Boolean> callback) {
        // Arguments pass to CommandBuilder unchanged; stopSearchDevice reuses this method with
        // every argument set to 0.
        sendRcspCommand(device, CommandBuilder.buildSearchDevCmd(type, interval, count, way),
                new CustomRcspActionCallback("searchDev", callback, new CommonResponseParser<Boolean>() {
                    @Override
                    public Boolean obtainResult(BluetoothDevice device, CommandBase cmd) {
                        // A missing command, a non-zero status or an unexpected response type all
                        // make the parser return false, the same result as a device refusal.
                        if (cmd == null || cmd.getStatus() != 0 || !(cmd.getResponse() instanceof SearchDevResponse)) {
                            return false;
                        }
                        // Only a device result code of 0x00 counts as success.
                        return ((SearchDevResponse) cmd.getResponse()).getResult() == 0x00;
                    }
                }));
    }

    /**
     * 停止查找设备
     *
     * @param device   蓝牙设备
     * @param callback 结果回调
     */
    @Override
    public void stopSearchDevice(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Stops the search by sending the same search command with type, interval, count and way
        // all 0; the result is parsed as in searchDev.
        searchDev(device, 0, 0, 0, 0, callback);
    }

    /**
     * 同步查找设备的状态
     *
     * @param device   蓝牙设备
     * @param callback 结果回调
     */
    @Override
    public void syncSearchDeviceStatus(BluetoothDevice device, OnRcspActionCallback<SearchDevStatusResponse> callback) {
        sendRcspCommand(device, CommandBuilder.buildSearchDevStatusCmd(),
                new CustomRcspActionCallback("syncSearchDeviceStatus", callback, new CommonResponseParser<SearchDevStatusResponse>() {
                    @Override
                    public SearchDevStatusResponse obtainResult(BluetoothDevice device, CommandBase cmd) {
                        // Here the parser returns null rather than false to mark a failed or
                        // unexpected reply.
                        if (cmd == null || cmd.getStatus() != 0 || !(cmd.getResponse() instanceof SearchDevStatusResponse)) {
                            return null;
                        }
                        return (SearchDevStatusResponse) cmd.getResponse();
                    }
                }));
    }

    /**
     * Called from onDeviceCommand for every incoming command, and ignores all but search-device
     * commands.
     */
    public final void handleSearchDevCommand(BluetoothDevice device, CommandBase command) {
        // 25: search device command
        if (command.getId() != 25) return;
        // Commands with this id must be SearchDevCmd instances for this cast to succeed.
        SearchDevCmd searchDevCmd = (SearchDevCmd) command;
        SearchDevParam param = searchDevCmd.getParam();
        // Callbacks hear of the search only when the device supplied parameters.
        if (param != null) {
            callbackManager.onSearchDevice(device, param);
        }
        // command type 2 is answered with a response
        if (searchDevCmd.getType() == 2) {
            // Overwrites the incoming command's response and param with result 0, then sends the
            // same object back as the reply.
            searchDevCmd.setResponse(new SearchDevResponse(0));
            searchDevCmd.setParam(new SearchDevParam.SearchDevResultParam(0));
            // No callback is passed, so the outcome of sending the reply is not reported to
            // anyone.
            sendCommandResponse(device, searchDevCmd, null);
        }
    }

    public final void checkMandatoryUpgrade(BluetoothDevice device) {
        // Skipped when no DeviceInfo is cached or its mandatory-upgrade flag is clear. Otherwise
        // every registered callback gets onMandatoryUpgrade, again on each trigger, such as a
        // reconnect followed by a new subscriber.
        DeviceInfo devInfo = getDeviceInfo(device);
        if (devInfo == null || !devInfo.isMandatoryUpgrade()) return;
        callbackManager.onMandatoryUpgrade(device);
    }

    public JL_BluetoothManager getBluetoothManager() {
        // The manager is recognised only by type. A custom RcspOpImpl that is not a
        // JL_BluetoothManager makes every manager-backed method here return false, null or an
        // empty list, or do nothing.
        if (rcspOp instanceof JL_BluetoothManager) {
            return (JL_BluetoothManager) rcspOp;
        } else {
            return null;
        }
    }

    public IBluetoothOperation getBtOperation() {
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager == null) return null;
        // Null without a manager; isScanning, isConnecting and checkDeviceIsConnecting all treat
        // that as false.
        return manager.getBluetoothOperation();
    }

    @Override
    public void destroy() {
        // Teardown reverses the constructor. The Bluetooth, TWS and RCSP listeners are detached
        // first so no event reaches a released callbackManager. Then the manager is released, the
        // superclass destroyed, and the singleton cleared so init may build a new controller.
        JL_BluetoothManager manager = getBluetoothManager();
        if (manager != null) {
            manager.removeEventListener(bluetoothEventListener);
        }
        removeOnTwsEventListener(twsEventListener);
        unregisterOnRcspEventListener(rcspEventListener);
        callbackManager.release();
        super.destroy();
        instance = null;
    }
}
