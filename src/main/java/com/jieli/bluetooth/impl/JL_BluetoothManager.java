/*
 * Ties the Bluetooth transport layer (IBluetoothOperation) to the RCSP protocol layer inherited
 * from RcspOpImpl, and passes events on to registered listeners through BtManagerCallbackHelper.
 * Transport events arrive in bluetoothCallback and protocol events in rcspCallback. A successful
 * RCSP init leads to handleDeviceConnected, which either finishes setup (latency query, MD5, time
 * sync, connected callback, classic profile sync) or asks a BLE-connected device to move to SPP. A
 * pending move is held in changeSppParam and bounded by a ten-second timeout on the main thread.
 * While it is pending, disconnect and init-failure handling for that BLE device is held back, and
 * the BLE disconnect itself starts the SPP connect. The class is used as a process singleton
 * through getInstance, and destroy drops that singleton together with its callbacks and queued
 * messages.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetDevMD5Cmd;
import com.jieli.bluetooth.bean.command.GetLowLatencySettingsCmd;
import com.jieli.bluetooth.bean.command.NotifyCommunicationWayCmd;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.command.external_flash.GetExternalFlashMsgCmd;
import com.jieli.bluetooth.bean.command.tws.GetADVInfoCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyCommunicationWayParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.ExternalFlashMsgResponse;
import com.jieli.bluetooth.bean.response.GetDevMD5Response;
import com.jieli.bluetooth.bean.response.GetLowLatencySettingsResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.tool.callback.BtManagerCallbackHelper;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.TwsUtil;
import com.jieli.filebrowse.FileBrowseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙BR/EDR、BLE、RCSP操作管理类-基类实现类
 */
public class JL_BluetoothManager extends RcspOpImpl implements IBluetoothManager {
    /**
     * What-code for the switch-to-SPP timeout message, the only message the handler below acts on.
     * Any queued one is removed before a new one is sent, so at most one timeout is pending at a
     * time.
     */
    private static final int MSG_CHANGE_SPP_TIMEOUT = 8209 + 1;
    /**
     * Ten seconds. If the BLE link has not dropped by then to start the SPP connect, the timeout
     * handler settles the connection state itself.
     */
    private static final long CHANGE_SPP_TIMEOUT_MS = 10 * 1000;

    /**
     * Singleton holder. It is volatile so the unlocked first check in getInstance sees a fully
     * built object, and destroy sets it back to null so a later getInstance builds a new manager.
     */
    private volatile static JL_BluetoothManager instance;

    /**
     * The pending BLE-to-SPP move, or null when none. notifyDeviceChangeSpp sets it. It is cleared
     * by the timeout, by a failed notify command, or by the BLE disconnect that starts SPP. It is
     * volatile because both callback objects and the handler read and write it.
     */
    private volatile BleChangeSppParam changeSppParam;

    /**
     * Passes every event on to the registered IBluetoothEventListener objects; it is built on the
     * main-thread handler below.
     */
    private final BtManagerCallbackHelper callbackHelper;
    /**
     * Shared address manager that pairs BLE and classic addresses and keeps the history device
     * records.
     */
    private final DeviceAddrManager deviceAddrManager;
    /**
     * Transport layer for scanning, connecting, disconnecting and raw writes; its events come back
     * through bluetoothCallback.
     */
    private final IBluetoothOperation bluetoothOperation;

    /**
     * Runs on the main looper. When the timeout fires, the pending move is dropped and the outcome
     * is judged from the live links. An SPP link reports the SPP device as connected; otherwise a
     * remaining GATT link reports the BLE device as connected; otherwise the BLE device gets
     * status 2.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CHANGE_SPP_TIMEOUT) {
                // A timeout message without the expected payload is left unhandled and changes
                // nothing.
                if (!(msg.obj instanceof  BleChangeSppParam)) {
                    return false;
                }
                BleChangeSppParam param = (BleChangeSppParam) msg.obj;
                JL_Log.i(TAG, "MSG_CHANGE_SPP_TIMEOUT", param.toString());
                // Clearing first ends the hold in isChangeSppPending, so later disconnect reports
                // for this BLE device reach listeners again.
                changeSppParam = null;
                if (bluetoothOperation.isConnectedSppDevice(param.getSppDevice())) {
                    notifyConnectionState(param.getSppDevice(), 1);
                } else if (bluetoothOperation.isConnectedGattDevice(param.getBleDevice())) {
                    notifyConnectionState(param.getBleDevice(), 1);
                } else {
                    notifyConnectionState(param.getBleDevice(), 2);
                }
            }
            // Messages with any other what-value are still reported as handled.
            return true;
        }
    });

    /**
     * Immutable pair for one move: the BLE device connected now and the classic device expected to
     * take over over SPP. When no cached classic device exists, both fields hold the same device.
     */
    public static final class BleChangeSppParam {
        private final BluetoothDevice bleDevice;
        private final BluetoothDevice sppDevice;

        public BleChangeSppParam(BluetoothDevice bleDevice, BluetoothDevice sppDevice) {
            this.bleDevice = bleDevice;
            this.sppDevice = sppDevice;
        }

        public BluetoothDevice getBleDevice() {
            return bleDevice;
        }

        public BluetoothDevice getSppDevice() {
            return sppDevice;
        }

        @Override
        public String toString() {
            return "ChangeSppParam{" +
                    "bleDevice : " + bleDevice +
                    ", sppDevice : " + sppDevice +
                    '}';
        }
    }

    /**
     * 获取JL_BluetoothManager单例对象
     *
     * @param context 上下文
     * @return JL_BluetoothManager
     */
    public static JL_BluetoothManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * 获取JL_BluetoothManager单例对象，并对某些属性进行配置
     *
     * @param context 上下文
     * @param option  配置对象
     * @return JL_BluetoothManager
     */
    public static JL_BluetoothManager getInstance(Context context, BluetoothOption option) {
        // Double-checked locking. The fast path returns without locking, and inside the lock the
        // null test is repeated so two racing callers build only one manager. An option passed
        // after the instance exists is ignored; configure is the way to change options later.
        if (null != instance) return instance;
        synchronized (JL_BluetoothManager.class) {
            if (null == instance) {
                if (null == option) {
                    instance = new JL_BluetoothManager(context);
                } else {
                    instance = new JL_BluetoothManager(context, option);
                }
            }
        }
        return instance;
    }

    public JL_BluetoothManager(Context context) {
        // Without an option, the default from BluetoothOption.createDefaultOption is used.
        this(context, BluetoothOption.createDefaultOption());
    }

    public JL_BluetoothManager(Context context, BluetoothOption option) {
        // Setup order: base class first, then the shared address manager (initialised on first
        // use), then the transport with bluetoothCallback attached, then the helper, the file
        // browser and rcspCallback. destroy removes both callbacks again.
        super(context, option);
        if (!DeviceAddrManager.isInit()) {
            DeviceAddrManager.init(context);
        }
        deviceAddrManager = DeviceAddrManager.getInstance();
        bluetoothOperation = new BluetoothOperationImpl(context, option);
        bluetoothOperation.registerBluetoothCallback(bluetoothCallback);
        callbackHelper = new BtManagerCallbackHelper(handler);
        // The file browser is handed this manager as its RCSP channel.
        FileBrowseManager.getInstance().initRcsp(this);
        registerOnRcspCallback(rcspCallback);
    }

    private void notifyConnectionState(BluetoothDevice device, int status) {
        // All connection status passes through here on its way to listeners. The status is stored
        // first. For status 1 the link type and the counterpart address are also saved before the
        // helper is notified.
        JL_Log.d(TAG, "callbackConnection", "device : " + printBtDeviceInfo(device) + ", " + BluetoothUtil.printConnectionState(status));
        deviceStatusManager.updateDeviceConnectStatus(device, status);
        if (status == 1) {
            //0: BLE, 1: SPP, 2: GATT over BR/EDR
            int connectWay;
            if (bluetoothOperation.isConnectedSppDevice(device)) {
                connectWay = 1;
            } else if (bluetoothOperation.isConnectedGattOverBrEdrDevice(device)) {
                connectWay = 2;
            } else {
                connectWay = 0;
            }
            // A BLE link (way 0) stores the classic address, while SPP or GATT over BR/EDR stores
            // the BLE address. The history entry therefore keeps the address of the other
            // transport.
            String targetAddr = connectWay == 0 ? resolveEdrAddress(device) : resolveBleAddress(device);
            deviceAddrManager.saveBluetoothDeviceAddr(device, connectWay, targetAddr);
        }
        callbackHelper.onConnection(device, status);
    }

    private boolean isChangeSppPending(BluetoothDevice device) {
        // True only while a move is pending for exactly this BLE device. Callers use it to hold
        // back disconnect and init-failure handling that the move itself causes.
        return (changeSppParam != null) && BluetoothUtil.deviceEquals(changeSppParam.getBleDevice(), device);
    }

    /**
     * 获取设备的BLE地址
     */
    private String resolveBleAddress(BluetoothDevice device) {
        // Lookup order, for a connected device: a valid BLE address from its target info, then its
        // own address if the link is BLE. After that, for any device: the history record's BLE
        // address, then the device's own address. Example: a device on SPP with no valid BLE
        // address in its target info and no history entry yields its own classic address.
        if (device == null) return null;
        String address = device.getAddress();
        if (isDeviceConnected(device)) {
            TargetInfoResponse targetInfo = getDeviceInfo(device);
            if (targetInfo != null) {
                String bleAddr = targetInfo.getBleAddr();
                if (CHexConver.checkBluetoothAddress(bleAddr)) {
                    return bleAddr;
                }
            }
            if (bluetoothOperation.isConnectedBLEDevice(device)) {
                return address;
            }
        }
        HistoryBluetoothDevice historyDevice = bluetoothOperation.findHistoryBluetoothDevice(address);
        if (historyDevice != null) {
            return historyDevice.getBleAddress();
        }
        return address;
    }

    /**
     * 获取设备的BR/EDR地址
     */
    private String resolveEdrAddress(BluetoothDevice device) {
        // Same lookup for the classic side. It tries the target info EDR address, then the
        // device's own address if the link is SPP or GATT over BR/EDR, then the history record's
        // classic address. If all of these fail, the device address is returned unchanged.
        if (device == null) return null;
        String address = device.getAddress();
        if (isDeviceConnected(device)) {
            TargetInfoResponse targetInfo = getDeviceInfo(device);
            if (targetInfo != null) {
                String edrAddr = targetInfo.getEdrAddr();
                if (CHexConver.checkBluetoothAddress(edrAddr)) {
                    return edrAddr;
                }
            }
            if (bluetoothOperation.isConnectedSppDevice(device) || bluetoothOperation.isConnectedGattOverBrEdrDevice(device)) {
                return address;
            }
        }
        HistoryBluetoothDevice historyDevice = bluetoothOperation.findHistoryBluetoothDevice(address);
        if (historyDevice != null) {
            return historyDevice.getClassicAddress();
        }
        return address;
    }

    private void handleDeviceConnected(BluetoothDevice device) {
        // Decides what happens once RCSP reports the device ready. Without target info nothing
        // happens, so no connected status reaches listeners for this device.
        DeviceInfo info = getDeviceInfo(device);
        if (null == info) return; //无设备信息，不做处理。

        boolean isBleConnected = bluetoothOperation.isConnectedBLEDevice(device);
        String bleAddr = resolveBleAddress(device);
        String classicAddr = resolveEdrAddress(device);
        // The BLE-to-classic pairing is stored only when both resolved addresses are valid, so a
        // half-known mapping is never written.
        if (CHexConver.checkBluetoothAddress(bleAddr) && CHexConver.checkBluetoothAddress(classicAddr)) {
            DeviceAddrManager.SaveAddrResult result = deviceAddrManager.putDeviceAddr(bleAddr, classicAddr);
            JL_Log.d(TAG, "handleRcspConnected", result.toString());
        }
        // Any one of these conditions keeps the session on BLE, with no move to SPP and no classic
        // sync. checkBluetoothAddress also rejects a null classic address, and SDK type 12 is
        // treated the same way.
        boolean isOnlyUseBLE = info.isMandatoryUpgrade()           //强制升级，使用BLE连接
                || info.isBleOnly()                               //强制使用BLE
                || !BluetoothAdapter.checkBluetoothAddress(classicAddr) //BR/EDR地址无效
                || (info.getSdkType() == 12);
        if (isOnlyUseBLE) {
            handleDeviceTargetInfo(device, false, info);
            return;
        }

        // A move to SPP is considered only when the option does not force BLE.
        if (!option.isMandatoryUseBLE()) {
            // Bit 0x80 of the EDR profile value is read as the SPP request. For example, 0x81
            // gives true and 0x01 gives false.
            boolean isUseSpp = (info.getEdrProfile() & 0x80) > 0 ;
            JL_Log.d(TAG, "handleDeviceTargetInfo", "isUseSpp : " + isUseSpp + ", isBleConnected : " + isBleConnected);

            // The move starts only from a live BLE link, and not while a device that supports LE
            // Audio has it connected. On a move, the history record is marked as SPP with the
            // classic address, and the connected callback is deferred until SPP comes up or the
            // timeout fires.
            if (isBleConnected && isUseSpp && (!info.isSupportLeAudio() || !info.isLeAudioConnected())) {
                deviceAddrManager.updateHistoryBtDeviceInfo(device, 1, classicAddr);

                notifyDeviceChangeSpp(device);
                return;
            }
        }

        //低功耗模式下不同步经典蓝牙状态
        boolean isSyncClassic = !(deviceStatusManager.isEnterLowPowerMode(device) || option.isEnterLowPowerMode());
        // Both non-move paths end in handleDeviceTargetInfo, which reports status 1. Only the
        // classic profile sync depends on the low-power flags.
        handleDeviceTargetInfo(device, isSyncClassic, info);
    }

    private void notifyDeviceChangeSpp(BluetoothDevice device) {
        // The classic device cached for this BLE device is the SPP target; without one, the BLE
        // device itself is used.
        BluetoothDevice sppDevice = bluetoothOperation.getCacheEdrDevice(device);
        if (null == sppDevice) sppDevice = device;
        changeSppParam = new BleChangeSppParam(device, sppDevice);
        JL_Log.d(TAG, "notifyDeviceChangeSpp", changeSppParam.toString());
        // Replacing any earlier timeout makes a repeated move restart the ten-second window.
        // Otherwise a stale message could clear the new param early.
        handler.removeMessages(MSG_CHANGE_SPP_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHANGE_SPP_TIMEOUT, changeSppParam), CHANGE_SPP_TIMEOUT_MS);

        // Way 1 asks the device to use SPP. Success needs no action here; the move continues when
        // onConnection sees this BLE device disconnect.
        NotifyCommunicationWayParam param = new NotifyCommunicationWayParam(1);
        sendRcspCommand(device, new NotifyCommunicationWayCmd(param),
                new BooleanRcspActionCallback("notifyDeviceChangeSpp", new OnRcspActionCallback<Boolean>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, Boolean message) {

                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        // If the command fails, the move is cancelled, its timeout removed, and
                        // the device reported connected on its current link.
                        changeSppParam = null;
                        handler.removeMessages(MSG_CHANGE_SPP_TIMEOUT);
                        notifyConnectionState(device, 1);
                    }
                }
                ));
    }

    private void handleRcspInit(BluetoothDevice device, int cmdId) {
        // Init result 0, or the device being in OTA, counts as connected and runs the connect
        // path. Any other result disconnects the device, unless a move to SPP is pending for it.
        if (cmdId == 0 || cmdId == ErrorCode.SUB_ERR_DEVICE_IN_OTA) {
            handleConnectionChange(device, 1);
        } else {
            if (isChangeSppPending(device)) return;
            disconnect(device);
        }
    }

    private void handleRcspConnectionState(BluetoothDevice device, int status) {
        // Statuses 1 and 4, which handleConnectionChange treats as connected, are dropped here, so
        // the connect path starts only from onRcspInit. Other statuses still pass the pending-move
        // check.
        if (status == 1 || status == 4) return;
        handleConnectionChange(device, status);
    }

    @Override
    public void handleRcspResponse(BluetoothDevice device, CommandBase command) {
        // The base class processes the response first, then listeners see it, and last the
        // manager's own bookkeeping in handleCommandResult runs.
        super.handleRcspResponse(device, command);
        callbackHelper.onDeviceResponse(device, command);
        handleCommandResult(device, command);
    }

    private void handleDeviceTargetInfo(BluetoothDevice device, boolean isUseSendCommand, DeviceInfo targetInfo) {
        // Post-connect setup. The latency, MD5 and time commands are sent before status 1 is
        // reported, and the classic sync runs after it.
        if (null == targetInfo) return;
        boolean isBleConnected = bluetoothOperation.isConnectedBLEDevice(device);
        boolean isSupportTws = TwsUtil.isSupportTws(this, device); //是否支持TWS

        boolean isOnlyUseBLE = targetInfo.isMandatoryUpgrade();   //强制升级，使用BLE连接
        // Latency mode is tracked only on a BLE link to a TWS-capable device that is not in
        // mandatory upgrade.
        if (isBleConnected && !isOnlyUseBLE && isSupportTws) {
            boolean isGameMode = targetInfo.isGameMode();
            updateLatencyMode(device, isGameMode);
        }
        if (targetInfo.isSupportMD5()) {
            requestDeviceMd5(device);
        }
        if (targetInfo.isRTCEnable()) {
            syncTime(device);
        }

        notifyConnectionState(device, 1);

        if (isUseSendCommand) {
            syncClassicDeviceState(device, targetInfo);
        }
    }

    /**
     * 同步经典蓝牙设备
     */
    private void syncClassicDeviceState(BluetoothDevice device, DeviceInfo targetInfo) {
        // Compares the device's own view of its classic link (edrStatus) with the phone's profile
        // state for the resolved classic device. If the device reports 1 and the phone state is 2
        // (the value isConnectedByProfile below counts as connected), the manager tries to make
        // that device the active audio device. If the phone state is 0, a classic profile connect
        // is started. Other combinations are left alone.
        int edrStatus = targetInfo.getEdrStatus();
        BluetoothDevice edrDevice = BluetoothUtil.getRemoteDevice(resolveEdrAddress(device));
        JL_Log.d(TAG, "syncClassicDeviceState", CommonUtil.formatString("edrDevice : %s.", edrDevice));
        // A null classic device skips the whole sync.
        if (edrDevice != null) {
            int edrState = bluetoothOperation.isConnectedByProfile(edrDevice);
            JL_Log.d(TAG, "syncClassicDeviceState", "edrStatus : " + edrStatus + ", edrState : " + BluetoothUtil.printBtConnection(edrState));
            if (edrStatus == 1 && edrState == 2) {
                tryToChangeActivityDevice(device, edrDevice);
                return;
            }
            if (edrState == 0) {
                int ret = bluetoothOperation.startConnectByBreProfiles(edrDevice);
                JL_Log.d(TAG, "syncClassicDeviceState", CommonUtil.formatString("Ready to connect classic(%s). result = %s.", edrDevice, ret));
            }
        }
    }

    /**
     * 尝试切换音频活动设备
     *
     * @param bleDevice BLE连接设备
     * @param sppDevice 传统蓝牙连接设备
     */
    private void tryToChangeActivityDevice(BluetoothDevice bleDevice, BluetoothDevice sppDevice) {
        // Does nothing when the feature flag is off or either device is missing.
        if (!BluetoothConstant.IS_CHANGE_ACTIVITY_DEVICE || null == bleDevice || null == sppDevice)
            return;
        BluetoothDevice connectedBleDevice = getConnectedDevice(); //当前连接的主设备
        BluetoothDevice activityDevice = bluetoothOperation.getActivityBluetoothDevice(); //当前音频活动设备
        BluetoothDevice targetDevice;
        // When the reporting device is the current main device, its own classic device becomes
        // active. Otherwise the classic device cached for the main device is chosen, so audio
        // follows the main device rather than the one that just connected. No call is made if the
        // chosen device is already active.
        if (BluetoothUtil.deviceEquals(bleDevice, connectedBleDevice)) {
            //触发回调的设备是主设备
            targetDevice = BluetoothUtil.deviceEquals(activityDevice, sppDevice) ? null : sppDevice;
        } else {
            targetDevice = bluetoothOperation.getCacheEdrDevice(connectedBleDevice);
            if (BluetoothUtil.deviceEquals(activityDevice, targetDevice)) targetDevice = null;
        }

        if (null != targetDevice) {
            boolean bResult = bluetoothOperation.setActivityBluetoothDevice(targetDevice);
            JL_Log.d(TAG, "tryToChangeActivityDevice", "setActivityBluetoothDevice : " + bResult + ", device : " + printBtDeviceInfo(targetDevice));
        }
    }

    private void handleConnectionChange(BluetoothDevice device, int status) {
        // Non-connected statuses go to listeners unless a pending move holds them back. Statuses 1
        // and 4 run the full connect path, unless the device is in low-power mode and already
        // stored as connected.
        if (status != 1 && status != 4) {
            if (isChangeSppPending(device)) return;
            notifyConnectionState(device, status);
        } else {
            if (isLowPowerConnectedStatus(device)) return;
            handleDeviceConnected(device);
        }
    }

    private boolean isLowPowerConnectedStatus(BluetoothDevice device) {
        // Stops a second connected callback for a device that reconnects RCSP in low-power mode
        // while its stored status is already 1.
        if (deviceStatusManager.isEnterLowPowerMode(device)
                && deviceStatusManager.getDeviceConnectStatus(device) == 1) {
            JL_Log.i(TAG, "handleDeviceConnection", CommonUtil.formatString("device[%s] in low power mode, no need repeat callback connected status.", printBtDeviceInfo(device)));
            return true;
        }
        return false;
    }

    /**
     * 处理命令回复
     *
     * @param device  回复命令的设备
     * @param command 回复命令
     */
    private void handleCommandResult(BluetoothDevice device, CommandBase command) {
        // Only responses with status 0 are looked at. Each id is cast to the command class it
        // belongs to, so an id must arrive with that class.
        if (command != null && command.getStatus() == 0) {
            switch (command.getId()) {
                case 193:
                    GetADVInfoCmd getADVInfoCmd = (GetADVInfoCmd) command;
                    ADVInfoResponse advInfoResponse = getADVInfoCmd.getResponse();
                    GetADVInfoParam getADVInfoParam = getADVInfoCmd.getParam();
                    // Records are updated only for a full query whose mask has every bit set (-1).
                    // Partial queries leave the history entry and the cached ADV info unchanged.
                    if (advInfoResponse != null && getADVInfoParam != null && getADVInfoParam.getMask() == -1) {
                        deviceAddrManager.updateHistoryBtDeviceInfo(device, advInfoResponse.getVid(), advInfoResponse.getUid(), advInfoResponse.getPid());
                        deviceStatusManager.updateDeviceAdvInfo(device, advInfoResponse);
                    }
                    break;
                case 214:
                    GetExternalFlashMsgCmd getExternalFlashMsgCmd = (GetExternalFlashMsgCmd) command;
                    ExternalFlashMsgResponse response = getExternalFlashMsgCmd.getResponse();
                    if (response != null) {
                        deviceStatusManager.updateExtFlashMsg(device, response);
                    }
                    break;
                case 11:
                    // For a communication-way change, the address the device will use on the new
                    // link is worked out and logged. For way 0 it is the current address if BLE is
                    // already up, else the target info EDR address, else the mapped address. Other
                    // ways do the same with SPP and the BLE address.
                    NotifyCommunicationWayParam param = ((NotifyCommunicationWayCmd) command).getParam();
                    if (param == null) break;
                    int changeConnectWay = param.getWay();
                    int deviceConnectWay = BluetoothUtil.getDeviceProtocol(option, device);
                    JL_Log.d(TAG, "switchMode", "changeConnectWay = " + changeConnectWay + ", deviceConnectWay = " + deviceConnectWay);
                    // Nothing is worked out when the device already uses the requested way.
                    if (deviceConnectWay != changeConnectWay) {
                        TargetInfoResponse targetInfoResponse = getDeviceInfo(device);
                        if (targetInfoResponse != null) {
                            String targetAddr;
                            if (changeConnectWay == 0) {
                                if (getBluetoothOperation().isConnectedBLEDevice(device)) {
                                    targetAddr = device.getAddress();
                                } else {
                                    if (BluetoothAdapter.checkBluetoothAddress(targetInfoResponse.getEdrAddr())) {
                                        targetAddr = targetInfoResponse.getEdrAddr();
                                    } else {
                                        targetAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                                    }
                                }
                            } else {
                                if (getBluetoothOperation().isConnectedSppDevice(device)) {
                                    targetAddr = device.getAddress();
                                } else {
                                    if (BluetoothAdapter.checkBluetoothAddress(targetInfoResponse.getBleAddr())) {
                                        targetAddr = targetInfoResponse.getBleAddr();
                                    } else {
                                        targetAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
                                    }
                                }
                            }
                            JL_Log.i(TAG, "switchMode", "changeConnectWay = " + changeConnectWay + ", targetAddr = " + targetAddr + ", device = " + printBtDeviceInfo(device));
                        }
                    }
                    break;
                case 231:
                    // This id disconnects the current main device, which need not be the device
                    // that replied.
                    disconnect();
                    break;
            }
        }
    }

    /**
     * 处理RCSP数据命令
     */
    private void handleRcspData(BluetoothDevice device, CommandBase command) {
        // A null device or command is dropped. The command must be a DataCmd, because the cast
        // below has no check.
        if (device == null || command == null) return;
        DataParam param = ((DataCmd) command).getParam();
        if (param == null) return;
        int xmOpCode = param.getXmOpCode();
        // Rebuilds the inner packet from the data command so its parameter payload can be handed
        // on.
        BasePacket packet = ParseHelper.convert2BasePacket(command, 1);
        JL_Log.d(TAG, "handleRcspData", "responseCmdId : " + xmOpCode);
        if (xmOpCode == 4) {
            //语音数据
            VoiceData voiceData = new VoiceData().setDataType(1).setChannel(1).setFormat(2).setSampleRate(16000)
                    .setData(ParseHelper.packSendBasePacket(packet));
            deviceStatusManager.updateDeviceVoiceConfig(device, voiceData);
            callbackHelper.onDeviceVoiceData(device, packet.getParamData());
            callbackHelper.onDeviceVoiceData(device, voiceData);
            return;
        }
        // All other opcodes reach listeners as plain device data.
        callbackHelper.onDeviceData(device, packet.getParamData());
    }

    /**
     * 同步RTC时间
     */
    public void syncTime(BluetoothDevice device) {
        // Sends the phone's local time at the moment of the call; no listener is passed, so
        // callers learn nothing of the outcome.
        Calendar calendar = Calendar.getInstance();
        CommandBase syncTimeCmd = CommandBuilder.buildSyncTimeCmd(calendar);
        sendRcspCommand(device, syncTimeCmd, new BooleanRcspActionCallback("syncTime", null));
    }

    /**
     * 请求所连接设备的MD5信息
     */
    private void requestDeviceMd5(BluetoothDevice device) {
        // The parser stores the MD5 in device status as it parses, and a missing response is
        // stored as an empty string. hasResult returns 0 for every response.
        sendRcspCommand(device, new GetDevMD5Cmd(), new CustomRcspActionCallback("getDevMD5", null,
                new IResponseParser<String>() {

                    @Override
                    public String obtainResult(BluetoothDevice device, CommandBase command) {
                        String md5 = "";
                        GetDevMD5Response response = ((GetDevMD5Cmd) command).getResponse();
                        if (response == null) {
                            md5 = "";
                        } else {
                            md5 = response.getMd5();
                        }
                        JL_Log.i(TAG, "getDevMD5", "success, MD5 : " + md5);
                        deviceStatusManager.updateDeviceMD5(device, md5);
                        return md5;
                    }

                    @Override
                    public int hasResult(BluetoothDevice device, CommandBase command) {
                        return 0;
                    }
                }));
    }

    /**
     * 更新低延时模式状态
     *
     * @param isEnable 是否启动低延时模式
     */
    private void updateLatencyMode(BluetoothDevice device, boolean isEnable) {
        // The stored flag is written only when it changes. The settings query is sent each time
        // the mode is on and no settings are cached, so once a response is stored, later calls
        // stop querying.
        boolean isStatusChanged = deviceStatusManager.isEnableLatencyMode(device) != isEnable;
        if (isStatusChanged) {
            deviceStatusManager.updateDeviceIsEnableLatencyMode(device, isEnable);
        }
        //如果打开了低延时模式且没有设置信息，则主动查询低延时模式设置信息
        if (isEnable && deviceStatusManager.getLatencySettings(device) == null) {
            requestLatencySettings(device);
        }
    }

    /**
     * 获取低延时模式设置信息
     */
    private void requestLatencySettings(BluetoothDevice device) {
        // Settings are stored only when the response carries them; a null response is returned as
        // it is.
        sendRcspCommand(device, new GetLowLatencySettingsCmd(), new CustomRcspActionCallback("getLatencyModeSettings",
                null, new IResponseParser<GetLowLatencySettingsResponse>() {
            @Override
            public GetLowLatencySettingsResponse obtainResult(BluetoothDevice device, CommandBase command) {
                GetLowLatencySettingsResponse settingsResponse = ((GetLowLatencySettingsCmd) command).getResponse();
                if (settingsResponse != null) {
                    deviceStatusManager.updateDeviceLowLatencySettings(device, settingsResponse);
                }
                return settingsResponse;
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase command) {
                return 0;
            }
        }));
    }

    /**
     * Receives transport events. Most go straight to listeners, connection changes also feed the
     * RCSP layer and the pending move, and incoming bytes go to the RCSP receive path.
     */
    private final BluetoothCallbackImpl bluetoothCallback = new BluetoothCallbackImpl() {

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            JL_Log.i(TAG, "onAdapterStatus", "bEnabled : " + bEnabled + " ,bHasBle : " + bHasBle);
            callbackHelper.onAdapterStatus(bEnabled, bHasBle);
        }

        @Override
        public void onDiscoveryStatus(boolean isBLE, boolean isDiscovery) {
            callbackHelper.onDiscoveryStatus(isBLE, isDiscovery);
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            // Discovery events without a device are dropped.
            if (null == device) return;
            callbackHelper.onDiscovery(device);
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
            if (null == device) return;
            callbackHelper.onDiscovery(device, bleScanMessage);
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            callbackHelper.onBondStatus(device, status);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.i(TAG, "onConnection", "device : " + printBtDeviceInfo(device) + ", status : " + BluetoothUtil.printConnectionState(status));
            // The RCSP layer is told about the change before the pending-move check below.
            notifyBtDeviceConnection(device, status);

            // Status 0 from the BLE device of a pending move triggers the SPP connect. The move is
            // cleared, its timeout cancelled and the classic device connected. A non-zero return
            // reports status 2 for the BLE device at once.
            if (status == 0) {
                // Read once into a local so that a clear from elsewhere cannot change it between
                // the check and its use.
                BleChangeSppParam switchSppParam = changeSppParam;
                if (null != switchSppParam && BluetoothUtil.deviceEquals(switchSppParam.getBleDevice(), device)) {
                    changeSppParam = null;
                    handler.removeMessages(MSG_CHANGE_SPP_TIMEOUT);
                    JL_Log.d(TAG, "onConnection", CommonUtil.formatString("Ble(%s) is disconnected. So Ready to connect spp(%s)", switchSppParam.getBleDevice(), switchSppParam.getSppDevice()));
                    int ret = bluetoothOperation.connectSPPDevice(switchSppParam.getSppDevice());
                    if (ret != 0) notifyConnectionState(device, 2);
                }
            }
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID server, UUID character, byte[] value) {
            // BLE notifications and SPP data both enter the same RCSP receive path; the service
            // and characteristic UUIDs are not used.
            notifyReceiveDeviceData(device, value);
        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, byte[] value) {
            notifyReceiveDeviceData(device, value);
        }

        @Override
        public void onError(BaseError error) {
            if (null == error) return;
            callbackHelper.onError(error);
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            // Goes through switchConnectedDevice, which accepts only connected devices that have
            // target info.
            switchConnectedDevice(device);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            callbackHelper.onA2dpStatus(device, status);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            callbackHelper.onHfpStatus(device, status);
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
            callbackHelper.onSppStatus(device, status);
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
            callbackHelper.onShowDialog(device, message);
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            callbackHelper.onDeviceData(device, data);
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            callbackHelper.onDeviceCommand(device, command);
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
            callbackHelper.onDeviceVadEnd(device);
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            callbackHelper.onDeviceVoiceData(device, data);
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, VoiceData data) {
            callbackHelper.onDeviceVoiceData(device, data);
        }
    };

    /**
     * Receives protocol events from the base class. Init results and connection states drive the
     * connection flow, data commands go to handleRcspData, and errors, commands and main-device
     * switches reach listeners unchanged.
     */
    private final OnRcspCallback rcspCallback = new OnRcspCallback() {

        @Override
        public void onRcspInit(BluetoothDevice device, int cmdId) {
            handleRcspInit(device, cmdId);
        }

        @Override
        public void onConnectStateChange(BluetoothDevice device, int status) {
            handleRcspConnectionState(device, status);
        }

        @Override
        public void onRcspError(BluetoothDevice device, BaseError error) {
            callbackHelper.onError(error);
        }

        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase command) {
            callbackHelper.onDeviceCommand(device, command);
        }

        @Override
        public void onRcspDataCmd(BluetoothDevice device, CommandBase cmd) {
            handleRcspData(device, cmd);
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            callbackHelper.onSwitchConnectedDevice(device);
        }
    };


    @Override
    public void finalize() throws Throwable {
        // Runs the same cleanup as an explicit destroy when the object is finalized.
        destroy();
        super.finalize();
    }

    public IBluetoothOperation getBluetoothOperation() {
        return bluetoothOperation;
    }

    @Override
    public void configure(BluetoothOption option) {
        // After the base class takes the option, the transport is given it too and the history
        // records are resynced.
        super.configure(option);
        bluetoothOperation.setBluetoothOption(option);
        bluetoothOperation.syncHistoryBtDeviceRecord();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothOperation.isBluetoothEnabled();
    }

    @Override
    public boolean addEventListener(IBluetoothEventListener callback) {
        return callbackHelper.addCallback(callback);
    }

    @Override
    public boolean removeEventListener(IBluetoothEventListener callback) {
        return callbackHelper.removeCallback(callback);
    }

    @Override
    public ArrayList<BluetoothDevice> getFoundedBluetoothDevices() {
        return bluetoothOperation.getDiscoveredBluetoothDevices();
    }

    @Override
    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
        // Returns the stored list reversed, with the entry matching the current main device moved
        // to the front; the match goes through address mapping. Example: stored [A,B,C] with B
        // connected gives [C,B,A], then [B,C,A]. An empty list is returned untouched.
        List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
        if (historyBluetoothDeviceList.isEmpty()) return historyBluetoothDeviceList;
        Collections.reverse(historyBluetoothDeviceList);
        BluetoothDevice connectedDevice = getConnectedDevice();
        if (null != connectedDevice) {
            HistoryBluetoothDevice target = null;
            for (HistoryBluetoothDevice device : historyBluetoothDeviceList) {
                if (isMatchDevice(device.getAddress(), connectedDevice.getAddress())) {
                    target = device;
                    break;
                }
            }
            if (null != target) {
                historyBluetoothDeviceList.remove(target);
                historyBluetoothDeviceList.add(0, target);
            }
        }
        return historyBluetoothDeviceList;
    }

    @Override
    public void clearHistoryDeviceRecord() {
        JL_Log.d(TAG, "clearHistoryDeviceRecord", "");
        deviceAddrManager.clearHistoryDeviceList();
    }

    @Override
    public void synchronizationBtDeviceStatus() {
        JL_Log.d(TAG, "synchronizationBtDeviceStatus", "");
        bluetoothOperation.synchronizationBtDeviceStatus();
    }

    @Override
    public void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice bluetoothDevice, long timeoutMs, OnReconnectHistoryRecordListener listener) {
        bluetoothOperation.reconnectHistoryBluetoothDevice(bluetoothDevice, timeoutMs, listener);
    }

    @Override
    public boolean stopReconnect() {
        return bluetoothOperation.stopReconnect();
    }

    @Override
    public int unPair(BluetoothDevice device) {
        // Maps the boolean result to 0 or to the un-pair failure code.
        if (bluetoothOperation.tryToUnPair(device)) {
            return 0;
        }
        return ErrorCode.SUB_ERR_BLUETOOTH_UN_PAIR_FAILED;
    }

    @Override
    public boolean isReconnecting() {
        return bluetoothOperation.isReconnecting();
    }

    @Override
    public boolean openOrCloseBluetooth(boolean isOpen) {
        if (isOpen) {
            return bluetoothOperation.enableBluetooth();
        } else {
            return bluetoothOperation.disableBluetooth();
        }
    }

    @Override
    public boolean isUseBtDevice(BluetoothDevice device) {
        // True only when the device has a link and is the main device, or is mapped to it through
        // its other address.
        return bluetoothOperation.isConnectedDevice(device) && deviceAddrManager.isMatchDevice(device, getConnectedDevice());
    }

    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice historyBluetoothDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        JL_Log.d(TAG, "removeHistoryDevice", "" + historyBluetoothDevice);
        bluetoothOperation.removeHistoryDevice(historyBluetoothDevice, callback);
    }

    @Override
    public String getMappedDeviceAddress(String address) {
        return deviceAddrManager.getDeviceAddr(address);
    }

    @Override
    public void switchConnectedDevice(BluetoothDevice device) {
        // Only a connected device with target info can become the main device. The transport is
        // told first, then the base class.
        if (!isConnectedBtDevice(device)) return;
        TargetInfoResponse targetInfo = getDeviceInfo(device);
        if (null == targetInfo) return;
        bluetoothOperation.setConnectedDevice(device);
        super.switchConnectedDevice(device);
    }

    @Override
    public List<BluetoothDevice> getConnectedDeviceList() {
        return bluetoothOperation.getConnectedDeviceList();
    }

    @Override
    public boolean isConnectedBtDevice(BluetoothDevice device) {
        return bluetoothOperation.isConnectedDevice(device);
    }

    @Override
    public boolean isDeviceConnected(BluetoothDevice device) {
        // Same check as isConnectedBtDevice.
        return bluetoothOperation.isConnectedDevice(device);
    }

    @Override
    public boolean isConnectedByProfile(BluetoothDevice device) {
        // Profile state 2 is the only value treated as connected.
        return bluetoothOperation.isConnectedByProfile(device) == 2;
    }

    @Override
    public boolean fastConnect() {
        boolean result = bluetoothOperation.fastConnect();
        JL_Log.d(TAG, "fastConnect", "" + result);
        return result;
    }

    @Override
    public void connect(BluetoothDevice device) {
        int ret = bluetoothOperation.connectBtDevice(device);
        JL_Log.d(TAG, "connect", "device : " + printBtDeviceInfo(device) + ", ret : " + ret);
    }

    @Override
    public void connect(BluetoothDevice device, int connectWay) {
        int ret = bluetoothOperation.connectBtDevice(device, connectWay);
        JL_Log.d(TAG, "connect", "device : " + printBtDeviceInfo(device) + ", connectWay : " + BluetoothConstant.printProtocolType(connectWay) + ", ret : " + ret);
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        boolean ret = bluetoothOperation.disconnectByProfiles(device);
        JL_Log.d(TAG, "disconnectByProfiles", "device : " + printBtDeviceInfo(device) + ", ret : " + ret);
        return ret;
    }

    @Override
    public void startConnectByBreProfiles(BluetoothDevice device) {
        int ret = bluetoothOperation.startConnectByBreProfiles(device);
        JL_Log.d(TAG, "startConnectByBreProfiles", "device : " + printBtDeviceInfo(device) + ", ret : " + ret);
    }

    @Override
    public void disconnect() {
        JL_Log.d(TAG, "disconnect", "");
        // Targets the current main device.
        BluetoothDevice device = getConnectedDevice();
        disconnect(device);
    }

    @Override
    public void disconnect(BluetoothDevice device) {
        JL_Log.d(TAG, "disconnect", "device : " + printBtDeviceInfo(device));
        bluetoothOperation.disconnectBtDevice(device);
    }

    @Override
    public void destroy() {
        // Undoes the constructor's registrations, releases the transport and the helper, drops
        // every queued handler message including a pending timeout, and clears the singleton.
        JL_Log.d(TAG, "destroy", "");
        unregisterOnRcspCallback(rcspCallback);
        bluetoothOperation.unregisterBluetoothCallback(bluetoothCallback);
        bluetoothOperation.destroy();
        callbackHelper.release();
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    @Override
    public boolean isMatchDevice(String device1, String device2) {
        return deviceAddrManager.isMatchDevice(device1, device2);
    }

    /**
     * 启动BLE设备扫描
     *
     * @param scanTime 扫描时间
     * @return 扫描结果码
     */
    @Override
    public int scan(int scanTime) {
        // Defaults to type 0, which takes the BLE scan branch.
        return scan(0, scanTime);
    }

    @Override
    public int scan(int scanType, int scanTime) {
        int ret;
        // Type 1 starts the general device scan; every other value falls back to a BLE scan.
        if (scanType == 1) {
            ret = bluetoothOperation.startDeviceScan(scanTime);
        } else {
            ret = bluetoothOperation.startBLEScan(scanTime);
        }
        JL_Log.d(TAG, "scan", "type : " + scanType + ", timeout : " + scanTime + ", ret : " + ret);
        return ret;
    }

    @Override
    public int stopScan() {
        // Which scan to stop comes from the transport's current scan type, not from the caller.
        int scanType = bluetoothOperation.getScanType();
        int ret;
        if (scanType == 1) {
            ret = bluetoothOperation.stopDeviceScan();
        } else {
            ret = bluetoothOperation.stopBLEScan();
        }
        JL_Log.d(TAG, "stopScan", "scanType : " + scanType + ", ret = " + ret);
        return ret;
    }

    @Override
    @Deprecated
    public void sendCommandResponse(CommandBase command) {
        sendCommandResponse(getConnectedDevice(), command);
    }

    @Override
    @Deprecated
    public void sendData(CommandBase command, byte[] data) {
        sendData(getConnectedDevice(), command, data);
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        // Writes raw bytes without RCSP framing. A GATT-connected device gets the configured BLE
        // service and write characteristic, and any other connected device gets SPP with the
        // configured UUID. The result is false when the device is not connected or the data is
        // null.
        boolean result = false;
        if (bluetoothOperation.isConnectedDevice(device) && data != null) {
            if (bluetoothOperation.isConnectedGattDevice(device)) {
                result = bluetoothOperation.writeDataToBLEDevice(device,
                        option.getBleServiceUUID(),
                        option.getBleWriteUUID(),
                        data);
            } else {
                result = bluetoothOperation.writeDataToSppDevice(device, option.getSppUUID(), data);
            }
        }
        return result;
    }

    @Override
    public void sendCommandResponse(BluetoothDevice device, CommandBase command) {
        sendCommandResponse(device, command, null);
    }

    @Override
    public void sendData(BluetoothDevice device, CommandBase command, byte[] data) {
        // Wraps the command and payload in a DataCmd. If that fails, listeners receive a parameter
        // error and nothing is sent.
        DataCmd dataCmd = CommandBuilder.buildDataCmd(command, data);
        if (null == dataCmd) {
            JL_Log.i(TAG, "sendData", "Data Command is null.");
            callbackHelper.onError(new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_PARAMETER));
            return;
        }
        sendRcspCommand(device, dataCmd, null);
    }

    @Override
    @Deprecated
    public void sendCommandAsync(CommandBase command, int timeoutMs, CommandCallback callback) {
        // Sends to the main device through a wrapper callback. A response with status 3 is resent
        // after 500 ms on the main handler, and any other result goes to the caller. Example:
        // three status-3 responses in a row lead to two resends, and the third response reaches
        // the caller.
        sendCommand(getConnectedDevice(), command, 1, timeoutMs, new CommandCallback() {
            // Counter kept per call in the wrapper; any final delivery or error resets it to 0.
            int retryCount = 0;

            @Override
            public void onErrCode(BaseError error) {
                retryCount = 0;
                if (callback != null) {
                    callback.onErrCode(error);
                }
            }

            @Override
            public void onCommandResponse(CommandBase cmd) {
                //状态3时延时重试，最多3次
                if (cmd.getStatus() == 3) {
                    retryCount++;
                    if (retryCount < 3) {
                        // The same wrapper is reused for the resend so that the counter carries
                        // over.
                        CommandCallback currentCallback = this;
                        // The resend goes to whichever device is the main device when it runs,
                        // which may differ from the first target.
                        handler.postDelayed(() -> sendCommand(getConnectedDevice(), cmd, 1, timeoutMs, currentCallback, null), 500L);
                        return;
                    }
                }
                retryCount = 0;
                if (callback != null) {
                    callback.onCommandResponse(cmd);
                }
            }
        }, null);
    }
}
