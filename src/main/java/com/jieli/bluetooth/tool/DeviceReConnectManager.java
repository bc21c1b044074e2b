/*
 * Drives automatic reconnection to remembered Bluetooth devices on top of an IBluetoothOperation,
 * whose connection, discovery and adapter events arrive through the registered callback. A
 * reconnect round starts a Timer that runs ReConnectTask immediately and then every 18 s, and
 * posts a timeout message on the main-looper handler; while that message is pending the manager
 * counts as reconnecting. Each ReConnectTask run picks a target (the reconnectDevice reference),
 * then either connects directly or starts a scan, and a matching discovery pauses the round and
 * connects. Connection results resolve the per-address listeners stored by reconnectHistoryRecord,
 * and release() tears all of this down.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 蓝牙设备重连管理器
 */
@Deprecated
public class DeviceReConnectManager {

    public static final String TAG = DeviceReConnectManager.class.getSimpleName();
    /**
     * Period of ReConnectTask runs in ms; startTimer schedules the first run with zero delay.
     */
    public static final int TIMER_PERIOD = 18 * 1000;
    /**
     * Round length used by startReconnectTask() with no device, so a timeout from such a round
     * carries no device and notifies no listener.
     */
    public static final long DEFAULT_TIMEOUT = 36 * 1000L;
    /**
     * Scan length per run, 16 s, which ends before the next 18 s timer run.
     */
    public static final long SCAN_TIMEOUT = 16 * 1000L;
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    public static volatile DeviceReConnectManager instance;
    public final IBluetoothOperation operation;
    public final DeviceAddrManager addrManager;

    /**
     * Current reconnect target; getReconnectDevice hands out clones, and only setReconnectDevice
     * replaces it.
     */
    public final AtomicReference<HistoryBluetoothDevice> reconnectDevice = new AtomicReference<>();
    /**
     * Devices passed to addReconnectDevice that still await a result; copy-on-write so callback
     * loops can iterate while the timer thread or handler removes entries.
     */
    public final List<HistoryBluetoothDevice> reconnectList = new CopyOnWriteArrayList<>();
    /**
     * One listener per device address; a later request for the same address replaces the earlier
     * listener, and notifySuccess/notifyFailed remove it so each fires at most once.
     */
    public final Map<String, OnReconnectHistoryRecordListener> listeners = new ConcurrentHashMap<>();

    public Timer timer;
    public ReConnectTask reconnectTask;
    /**
     * Timing state for pause/resume: reconnectTimeout is the current round's budget, startTime its
     * start (0 when idle), leftTimeout the budget left at the last pause.
     */
    public long reconnectTimeout = 0;
    public long startTime = 0;
    public long leftTimeout = 0;
    public static final int MSG_RECONNECT_TIMEOUT = 0x5321;
    /**
     * Runs on the main looper; besides firing the timeout, a pending MSG_RECONNECT_TIMEOUT is
     * itself the "reconnecting" flag read by isDeviceReconnecting.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_RECONNECT_TIMEOUT) {
            JL_Log.w(TAG, "MSG_RECONNECT_HISTORY_DEVICE_TIMEOUT", "timeout.");
            Object obj = msg.obj;
            // The message carries a device only when the round was started with one, so only then
            // is a listener told of the failure.
            if (obj instanceof HistoryBluetoothDevice) {
                HistoryBluetoothDevice device = (HistoryBluetoothDevice) obj;
                notifyFailed(device, new BaseError(4132, "reconnect device timeout."));
                reconnectList.remove(device);
            }
            stopReconnectTask();
        }
        // Returning false leaves the message unconsumed, so Handler.handleMessage still runs after
        // this callback.
        return false;
    });

    /**
     * 设备连接状态回调
     */
    public final BluetoothCallbackImpl callback = new BluetoothCallbackImpl() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            // Turning the adapter off ends the round, clearing the target and timeout.
            if (!bEnabled) {
                stopReconnectTask();
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            JL_Log.d(TAG, "onConnection", "device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + BluetoothUtil.printConnectionState(status));
            // For status 1 or 4, pending listeners are resolved first, then the round stops; if
            // the device was not in reconnectList, a new target is looked for.
            if (status == 1 || status == 4) {
                boolean isHandled = onDeviceConnected(device);
                stopReconnectTask();
                if (!isHandled) {
                    prepareReconnect();
                }
            } else if (status == 2 || status == 0) {
                // For status 2 or 0, the countdown resumes with its remaining time, but only for a
                // reconnect candidate while a round is pending or the device was requested.
                boolean isReconnectDevice = checkIsReconnectDevice(device);
                boolean isDeviceReconnecting = isDeviceReconnecting() || containsReconnectDevice(device);
                JL_Log.d(TAG, "onConnection", "isDeviceReconnecting : " + isDeviceReconnecting + ", isReConnectDevice : " + isReconnectDevice);
                if (isReconnectDevice && isDeviceReconnecting) {
                    resumeReconnectTask();
                }
            }
        }

        @Override
        public void onDiscoveryStatus(boolean isBle, boolean isStart) {
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage msg) {
            if (null == device) {
                return;
            }
            // Same test as in onConnection, reversed order; both must hold before a connect is
            // attempted.
            boolean isDeviceReconnecting = isDeviceReconnecting() || containsReconnectDevice(device);
            boolean isReConnectDevice = checkIsReconnectDevice(device);
            JL_Log.d(TAG, "onDiscovery", CommonUtil.formatString("isDeviceReconnecting : %s, isReConnectDevice : %s, device : %s", isDeviceReconnecting, isReConnectDevice, BluetoothUtil.printBtDeviceInfo(device)));
            if (isDeviceReconnecting && isReConnectDevice) {
                // Pausing stops the timer and scan but leaves the timeout message pending, so the
                // device still counts as reconnecting while the connect runs.
                pauseReconnectTask();
                int ret = operation.connectBtDevice(device);
                JL_Log.d(TAG, "onDiscovery", "connectBtDevice : " + ret);
                // A non-zero return means the connect was not started, so the countdown restarts
                // with the saved remaining time.
                if (ret != 0) {
                    resumeReconnectTask();
                }
            }
        }
    };

    /**
     * Double-checked locking; once an instance exists the operation argument of later calls is
     * ignored.
     */
    public static DeviceReConnectManager getInstance(IBluetoothOperation operation) {
        if (instance == null) {
            synchronized (DeviceReConnectManager.class) {
                if (instance == null) {
                    instance = new DeviceReConnectManager(operation);
                }
            }
        }
        return instance;
    }

    public DeviceReConnectManager(IBluetoothOperation operation) {
        // Registering here means every instance, including ones built outside getInstance,
        // receives Bluetooth events.
        this.operation = CommonUtil.checkNotNull(operation);
        this.operation.registerBluetoothCallback(callback);
        this.addrManager = DeviceAddrManager.getInstance();
    }

    /**
     * 检测是否是 重连设备
     *
     * @param device 蓝牙对象
     * @return 是否是 重连设备
     */
    public boolean checkIsReconnectDevice(BluetoothDevice device) {
        // The device must have a history record; it then matches the current target's address, or
        // any entry of reconnectList, or failing both, any history device the operation does not
        // report as connected.
        HistoryBluetoothDevice historyBluetoothDevice = addrManager.findHistoryBluetoothDevice(device);
        JL_Log.d(TAG, "checkIsReconnectDevice", CommonUtil.formatString("device : %s \n, %s", BluetoothUtil.printBtDeviceInfo(device), historyBluetoothDevice));
        if (null == historyBluetoothDevice) {
            return false;
        }
        HistoryBluetoothDevice reconnectDevice = getReconnectDevice();
        // Address comparison goes through addrManager.isMatchDevice rather than string equality.
        boolean isAddrMatch = reconnectDevice != null && addrManager.isMatchDevice(historyBluetoothDevice.getAddress(), reconnectDevice.getAddress());
        if (!isAddrMatch) {
            isAddrMatch = containsReconnectDevice(device);
        }
        if (!isAddrMatch) {
            // Fallback: a history device that is currently not connected counts as a candidate
            // even if it is not the chosen target.
            BluetoothDevice reconnectBluetoothDevice = BluetoothUtil.getRemoteDevice(historyBluetoothDevice.getAddress());
            return reconnectBluetoothDevice != null && !operation.isConnectedDevice(reconnectBluetoothDevice);
        }
        return true;
    }

    @Override
    public void finalize() throws Throwable {
        JL_Log.w(TAG, "finalize", "");
        // release() also clears the static instance, so a collected manager does not stay
        // reachable through getInstance.
        release();
        super.finalize();
    }

    /**
     * 设备是否正在重连中
     *
     * @return 是否正在重连
     */
    public boolean isDeviceReconnecting() {
        // Stays true during a pause, since pauseReconnectTask does not remove the message.
        return handler.hasMessages(MSG_RECONNECT_TIMEOUT);
    }

    /**
     * 重连历史记录
     *
     * @param historyDevice 历史记录
     * @param timeout       重连超时时间
     * @param listener      监听器
     */
    public void reconnectHistoryRecord(HistoryBluetoothDevice historyDevice, long timeout, OnReconnectHistoryRecordListener listener) {
        if (null != historyDevice && null != listener) {
            // The listener is keyed by address even if the device is not added below, for example
            // because it is already connected.
            listeners.put(historyDevice.getAddress(), listener);
        }
        addReconnectDevice(historyDevice);
        // With a timeout of zero or less the device is only queued; no timer or timeout is started
        // for it.
        if (timeout > 0) {
            startReconnectTask(historyDevice, timeout);
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        operation.unregisterBluetoothCallback(callback);
        stopReconnectTask();
        reconnectList.clear();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        // Clearing the singleton makes the next getInstance call build and register a new manager.
        instance = null;
    }

    /**
     * 开始重连任务
     */
    public void startReconnectTask() {
        startReconnectTask(null, DEFAULT_TIMEOUT);
    }

    /**
     * 开始重连任务
     *
     * @param device      重连设备
     * @param reconnectMs 重连超时时间(ms)
     */
    public void startReconnectTask(HistoryBluetoothDevice device, long reconnectMs) {
        JL_Log.i(TAG, "startReconnectTask", "start reconnect task.");
        // Starting resets the budget; e.g. resuming with 26 000 ms left makes that the new
        // reconnectTimeout with a fresh startTime.
        reconnectTimeout = reconnectMs;
        startTime = CommonUtil.getCurrentTime();
        leftTimeout = 0;
        startTimer();
        // Removing first keeps at most one timeout pending, so restarting replaces the old
        // deadline rather than adding a second.
        handler.removeMessages(MSG_RECONNECT_TIMEOUT);
        if (null == device) {
            handler.sendEmptyMessageDelayed(MSG_RECONNECT_TIMEOUT, reconnectTimeout);
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONNECT_TIMEOUT, device), reconnectTimeout);
        }
    }

    /**
     * 停止重连任务
     */
    public void stopReconnectTask() {
        JL_Log.i(TAG, "stopReconnectTask", "");
        stopTimer();
        // The target is removed from reconnectList before being cleared, whichever path stopped
        // the round.
        HistoryBluetoothDevice device = getReconnectDevice();
        if(null != device){
            reconnectList.remove(device);
        }
        setReconnectDevice(null);
        handler.removeMessages(MSG_RECONNECT_TIMEOUT);
        reconnectTimeout = 0;
        startTime = 0;
        leftTimeout = 0;
    }

    public final void stopScan() {
        // Both BLE and classic scans are stopped, since a run may have started either.
        if (operation.isScanning()) {
            JL_Log.d(TAG, "stopScan", "");
            operation.stopBLEScan();
            operation.stopDeviceScan();
        }
    }

    public final void stopTimer() {
        JL_Log.d(TAG, "stopTimer", "");
        // Stopping the timer also cancels any scan a run started.
        stopScan();
        if (null != reconnectTask) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void startTimer() {
        // stopTimer always leaves timer null, so the guarded block below always builds a fresh
        // Timer and task.
        stopTimer();
        JL_Log.d(TAG, "startTimer", "");
        if (timer == null) {
            timer = new Timer();
            reconnectTask = new ReConnectTask();
            timer.schedule(reconnectTask, 0, TIMER_PERIOD);
        }
    }

    public final void pauseReconnectTask() {
        stopTimer();
        // Example: budget 36 000 ms, paused 10 000 ms after start gives leftTimeout 26 000;
        // startTime moves to now. If the budget is already spent the value is zero or negative and
        // resume stops the round.
        if (startTime > 0) {
            long currentTime = CommonUtil.getCurrentTime();
            leftTimeout = reconnectTimeout - (currentTime - startTime);
            startTime = currentTime;
        }
        JL_Log.d(TAG, "pauseReconnectTask", "leftTimeoutTime : " + leftTimeout);
    }

    public final void resumeReconnectTask() {
        JL_Log.d(TAG, "resumeReconnectTask", "leftTimeoutTime : " + leftTimeout);
        if (leftTimeout > 0) {
            // The reposted timeout carries the current target, so when it fires the listener is
            // told of the failure.
            startReconnectTask(reconnectDevice.get(), leftTimeout);
        } else {
            stopReconnectTask();
        }
    }

    public final void prepareReconnect() {
        // In single-device mode an existing connection means nothing to reconnect, so the target
        // is cleared.
        if (!operation.getBluetoothOption().isUseMultiDevice()) {
            if (operation.getConnectedDevice() != null) {
                setReconnectDevice(null);
                return;
            }
        }
        // A new round starts only when a target was found; it uses the default timeout with no
        // device attached.
        selectReconnectDevice();
        HistoryBluetoothDevice device = getReconnectDevice();
        if (device != null) {
            startReconnectTask();
        }
    }

    public final void selectReconnectDevice() {
        HistoryBluetoothDevice device = getReconnectDevice();
        // An existing target is kept; a new one is chosen only after the current one is cleared.
        if (device != null) return;
        if (!operation.getBluetoothOption().isUseMultiDevice()) {
            if (operation.getConnectedDevice() != null) {
                setReconnectDevice(null);
                return;
            }
        }
        // First choice: a device the system reports connected that has a history record but is not
        // connected through the operation.
        List<BluetoothDevice> connectedDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
        for (BluetoothDevice btDevice : connectedDeviceList) {
            HistoryBluetoothDevice historyBluetoothDevice = addrManager.findHistoryBluetoothDevice(btDevice);
            if (null == historyBluetoothDevice) continue;
            BluetoothDevice reconnectDevice = BluetoothUtil.getRemoteDevice(historyBluetoothDevice.getAddress());
            if (reconnectDevice != null && !operation.isConnectedDevice(reconnectDevice)) {
                setReconnectDevice(historyBluetoothDevice);
                break;
            }
        }
        // Second choice: the first history record not connected through the operation, taken only
        // while the operation's connected list is non-null and empty, so with any device connected
        // no history record is chosen.
        if (getReconnectDevice() == null) {
            List<HistoryBluetoothDevice> historyBtDeviceList = addrManager.getHistoryBtDeviceList();
            if (null == historyBtDeviceList) {
                return;
            }
            for (HistoryBluetoothDevice deviceParam : historyBtDeviceList) {
                if (deviceParam == null) continue;
                BluetoothDevice reconnectDevice = BluetoothUtil.getRemoteDevice(deviceParam.getAddress());
                if (reconnectDevice != null && !operation.isConnectedDevice(reconnectDevice)) {
                    if (operation.getConnectedDeviceList() != null
                            && operation.getConnectedDeviceList().isEmpty()) {
                        setReconnectDevice(deviceParam);
                        break;
                    }
                }
            }
        }
    }

    public final HistoryBluetoothDevice getReconnectDevice() {
        HistoryBluetoothDevice device = reconnectDevice.get();
        // A clone is returned, so callers cannot change the stored target through it.
        return device != null ? device.cloneObject() : device;
    }

    public final void setReconnectDevice(HistoryBluetoothDevice device) {
        HistoryBluetoothDevice lastDevice = reconnectDevice.get();
        if (lastDevice != device) {
            // compareAndSet fails, leaving the other value, if another thread replaced the target
            // between the get and this call.
            boolean ret = reconnectDevice.compareAndSet(lastDevice, device);
            JL_Log.d(TAG, "setReconnectDevice", ret + "");
        }
    }

    public final void notifySuccess(HistoryBluetoothDevice device) {
        if (null != device) {
            // Posted to the main looper so listeners run there; the device leaves reconnectList
            // only if a listener was still registered.
            handler.post(() -> {
                OnReconnectHistoryRecordListener listener = listeners.remove(device.getAddress());
                if (null != listener) {
                    listener.onSuccess(device);
                    reconnectList.remove(device);
                }
            });
        }
    }

    public final void notifyFailed(HistoryBluetoothDevice device, BaseError error) {
        if (null != device) {
            handler.post(() -> {
                OnReconnectHistoryRecordListener listener = listeners.remove(device.getAddress());
                if (null != listener) {
                    listener.onFailed(device, error);
                    reconnectList.remove(device);
                }
            });
        }
    }

    public final boolean onDeviceConnected(BluetoothDevice device) {
        if (null == device) return false;
        HistoryBluetoothDevice connectedDevice = null;
        // The first list entry whose address matches is taken.
        for (HistoryBluetoothDevice historyDevice : reconnectList) {
            if (addrManager.isMatchDevice(historyDevice.getAddress(), device.getAddress())) {
                connectedDevice = historyDevice;
                break;
            }
        }
        if (null != connectedDevice) {
            // Whether the event is a success is decided by the operation's own connected state,
            // not by the status code.
            if (operation.isConnectedDevice(device)) {
                notifySuccess(connectedDevice);
            } else {
                notifyFailed(connectedDevice, new BaseError(ErrorCode.ERR_STATUS, ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            }
            // The result reports whether this call removed the entry; a true value tells
            // onConnection not to look for a new target.
            return reconnectList.remove(connectedDevice);
        }
        return false;
    }

    public final boolean containsReconnectDevice(BluetoothDevice device) {
        if (null == device) return false;
        for (HistoryBluetoothDevice historyDevice : reconnectList) {
            if (addrManager.isMatchDevice(historyDevice.getAddress(), device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public final void addReconnectDevice(HistoryBluetoothDevice historyDevice) {
        if (null == historyDevice) return;
        // Only devices that resolve to a remote device and are not already connected are queued;
        // each such call also makes the device the current target.
        BluetoothDevice bluetoothDevice = BluetoothUtil.getRemoteDevice(historyDevice.getAddress());
        if (null != bluetoothDevice && !operation.isConnectedDevice(bluetoothDevice)) {
            setReconnectDevice(historyDevice);
            reconnectList.add(historyDevice);
        }
    }

    public class ReConnectTask extends TimerTask {
        public final String tag = ReConnectTask.class.getSimpleName();

        private ReConnectTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer thread; a target chosen here persists until stopReconnectTask
            // clears it.
            selectReconnectDevice();
            HistoryBluetoothDevice device = getReconnectDevice();
            if (null == device) {
                JL_Log.i(TAG, tag, "There are no reconnect device. stop reconnect task. ");
                stopReconnectTask();
                return;
            }
            // A connection in progress skips only this run; the timer keeps its schedule.
            if (operation.isConnecting()) {
                JL_Log.i(TAG, tag, "device is connecting. skip reconnect task.");
                return;
            }
            JL_Log.d(TAG, tag, device.toString());
            // Type 1 takes the classic path: an existing link (profile state 2) leads to an SPP
            // connect, otherwise a classic scan whose discoveries reach onDiscovery.
            if (device.getType() == 1) {
                BluetoothDevice edrDevice = BluetoothUtil.getRemoteDevice(device.getAddress());
                if (null != edrDevice) {
                    int isEdrConnected = operation.isConnectedByProfile(edrDevice);
                    JL_Log.d(TAG, tag, "spp : isEdrConnected : " + isEdrConnected + ", edrDevice : " + BluetoothUtil.printBtDeviceInfo(edrDevice));
                    if (isEdrConnected == 2) {
                        JL_Log.d(TAG, tag, "spp : br/edr is connected. start connect spp.");
                        int ret = operation.connectSPPDevice(edrDevice);
                        if (ret == 0) {
                            return;
                        }
                    } else {
                        JL_Log.d(TAG, tag, "spp : br/edr is not connected. start scan edr.");
                        int ret = operation.startDeviceScan(SCAN_TIMEOUT);
                        if (ret == 0) {
                            return;
                        }
                    }
                }
            } else {
                int ret;
                BluetoothDevice bleDevice = BluetoothUtil.getRemoteDevice(device.getAddress());
                // A GATT link the system already holds is connected through directly.
                boolean isBleConnected = operation.isConnectedGattDevice(bleDevice);
                JL_Log.d(TAG, tag, "ble : isBleConnected : " + isBleConnected + ", bleDevice : " + BluetoothUtil.printBtDeviceInfo(bleDevice));
                if (isBleConnected) {
                    JL_Log.d(TAG, tag, "ble : system reconnect ble. start connect ble.");
                    ret = operation.connectBLEDevice(bleDevice);
                    if (ret == 0) {
                        return;
                    }
                } else {
                    // Otherwise the address mapped by addrManager is checked for a classic link;
                    // with state 2 BLE is connected directly, else a BLE scan is started.
                    String match = addrManager.getDeviceAddr(device.getAddress());
                    BluetoothDevice edrDevice = BluetoothUtil.getRemoteDevice(match);
                    if (null != match) {
                        int isEdrConnected = operation.isConnectedByProfile(edrDevice);
                        JL_Log.d(TAG, tag, "ble : isEdrConnected : " + isEdrConnected + ", edrDevice : " + BluetoothUtil.printBtDeviceInfo(edrDevice));
                        if (isEdrConnected == 2) {
                            JL_Log.d(TAG, tag, "ble : br/edr is connected. start connect ble.");
                            ret = operation.connectBLEDevice(bleDevice);
                            if (ret == 0) {
                                return;
                            }
                        } else {
                            JL_Log.d(TAG, tag, "ble : br/edr is not connected. start scan ble.");
                            ret = operation.startBLEScan(SCAN_TIMEOUT);
                            if (ret == 0) {
                                return;
                            }
                        }
                    } else {
                        JL_Log.d(TAG, tag, "ble : br/edr is null. start scan ble.");
                        ret = operation.startBLEScan(SCAN_TIMEOUT);
                        if (ret == 0) {
                            return;
                        }
                    }
                }
            }

            // 本轮重连未能发起, 停止任务并重新挑选重连设备
            stopReconnectTask();
            // Any path that did not return reaches here, including a type 1 target whose address
            // does not resolve, and the search starts again from a fresh selection.
            prepareReconnect();
        }
    }
}
