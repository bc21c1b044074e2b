/*
 * Queues reconnect requests for Bluetooth devices and works through them one at a time on a
 * main-looper Handler, under an overall session timer and a separate timeout per task. Device
 * tasks are kept ahead of history tasks, and the head task either connects straight to a
 * system-connected device or starts a BLE or classic scan. The registered callback matches scan
 * results to a task, pauses the timers while it connects, and resumes with the remaining time if
 * the connect fails. Every task ends through removeTask, which reports to the task's listener, or
 * through stopTasks, which clears all state and unregisters the callback.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备重连管理器
 */
public class DeviceReconnectManagerModify {
    private final static String TAG = DeviceReconnectManagerModify.class.getSimpleName();

    /**
     * These four settings are static, so every instance shares them; RECONNECT_TIMEOUT is read
     * each time the clock or the start flag is computed, and SCAN_LIMIT each time a scan starts.
     */
    public static boolean ENABLE_RETRY_ON_FAILURE = true; //允许失败重试。
    public static long RECONNECT_TIMEOUT = 35 * 1000; //重连任务总的超时时间时间
    public static long SCAN_LIMIT = 30 * 1000; //扫描超时时间，默认30s
    private static final long RETRY_DELAY = 2 * 1000; //失败重连，偏移时间

    /**
     * Ordered queue whose head is the task being executed: device tasks come first in arrival
     * order, then history tasks.
     */
    private final List<ReconnectTask> taskList = new CopyOnWriteArrayList<>();
    /**
     * startTime is reset only when a session starts with the full budget; leftTime =
     * RECONNECT_TIMEOUT − elapsed, e.g. 35000 − 12000 = 23000 ms if 12 s have passed.
     */
    private long startTime, leftTime;
    private final IBluetoothOperation operation;
    private final DeviceAddrManager addrManager;

    /**
     * Device a connect was last started for from a scan result; it lets onConnection accept events
     * for an address that differs from the task's own.
     */
    private BluetoothDevice currentDevice;

    private final Context context;

    public DeviceReconnectManagerModify(Context context, IBluetoothOperation operation) {
        this.context = CommonUtil.checkNotNull(context);
        this.operation = CommonUtil.checkNotNull(operation);
        this.addrManager = DeviceAddrManager.getInstance();
    }

    /**
     * 销毁，释放资源
     */
    public void destroy() {
        stopReconnect();
    }

    /**
     * True when the device's address matches a queued task, either through the address manager or
     * through the task's recorded target address.
     */
    public boolean isReconnectDev(BluetoothDevice device) {
        return device != null &&
                findTaskByAddress(device.getAddress()) != null;
    }

    /**
     * 检查是否在重连中
     * @return true：重连中， false：未在重连
     */
    public boolean isReconnecting() {
        // The pending session timer is the only "running" flag, so this also reads false while a
        // connect is paused, because pauseTask removes that message.
        return handler.hasMessages(MSG_RECONNECT);
    }

    public void reconnectDevice(String address, int connectWay,
                                long timeout, OnReconnectHistoryRecordListener listener) {
        reconnectDevice(address, connectWay, false, timeout, listener);
    }

    public void reconnectDevice(String address, int connectWay, boolean isSupportLeAudio,
                         long timeout, OnReconnectHistoryRecordListener listener) {
        // A timeout of zero or less is replaced by the 65 s default in addTask.
        ReconnectTask task = new ReconnectTask(address);
        task.taskType = ReconnectTask.TASK_TYPE_DEVICE;
        task.connectWay = connectWay;
        task.supportLeAudio = isSupportLeAudio;
        task.timeout = (int) timeout;
        task.listener = listener;
        addTask(task);
    }

    /**
     * 重连历史记录设备（默认启动）
     */
    public void reconnectHistory(HistoryBluetoothDevice history) {
        String address = history.getAddress();
        // For chip type 5 with type 1, the stored address is swapped for the one the address
        // manager returns, and chip type 5 always uses connect way 0.
        if (history.getType() == 1 &&
                history.getChipType() == 5) { //该芯片类型换取回连地址
            address = addrManager.getDeviceAddr(address);
        }
        int connectWay = (history.getChipType() == 5) ?
                0 : history.getType();
        JL_Log.d(TAG, "reconnectHistory", " history : " + history + ", address = " + address + ", connectWay = " + connectWay);
        ReconnectTask task = new ReconnectTask(address);
        task.connectWay = connectWay;
        task.taskType = ReconnectTask.TASK_TYPE_HISTORY;
        task.supportLeAudio = history.isSupportLeAudio();
        addTask(task);
    }

    /**
     * 停止重连任务
     */
    public void stopReconnect() {
        stopTasks(0); //取消所有回连任务
    }
    /**
     * 开始执行重连任务
     * @param timeout 本次任务的超时时间
     */
    private void startReconnectTask(long timeout) {
        // If a session is already running, a newly added task does not extend or restart its
        // timer; it waits until it reaches the head of the queue.
        if (isReconnecting()) return;
        JL_Log.d(TAG, "startReconnectTask", "start.");
        // The callback must be registered before the first scan starts, because discovery and
        // connection results arrive only through it.
        operation.registerBluetoothCallback(callback);
        handler.removeMessages(MSG_RECONNECT);
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, timeout); //定时器，时间到停止重连
        handler.removeMessages(MSG_DO_RECONNECT);
        handler.removeMessages(MSG_RECONNECT_TASK);
        // arg1 = 1 asks reconnectTask to reset startTime on a full-budget start; a resume with the
        // remaining budget, removeTask and the discovery-stop path send 0 to keep the running clock.
        handler.sendMessage(handler.obtainMessage(MSG_RECONNECT_TASK,
                timeout == RECONNECT_TIMEOUT ? 1 : 0, 0)); //执行排在首位到重连任务。
    }

    /**
     * 暂停重连任务
     */
    private void pauseTask(ReconnectTask reconnectTask) {
        // leftTime is frozen here so that resumeTask can re-arm the timers with the rest of the
        // budget instead of the full one.
        updateLeftTime();
        JL_Log.d(TAG, "pauseTask", "leftTime ： " + leftTime + ", startTime : " + startTime);
        handler.removeMessages(reconnectTask.taskId);
        // Removing the session timer before stopping the scan makes isReconnecting false, so the
        // scan-stopped event is ignored and does not schedule another scan during the connect.
        handler.removeMessages(MSG_RECONNECT);
        stopScan();
    }

    /**
     * 恢复任务
     */
    private void resumeTask(String address) {
        JL_Log.d(TAG, "resumeTask", "LeftTime ： " + leftTime);
        // Clears the device only when the failed address is the one being connected, so that later
        // connection events for it are no longer matched through currentDevice.
        if (currentDevice != null && currentDevice.getAddress().equals(address)) {
            currentDevice = null;
        }
        // If the budget ran out during the paused connect, nothing is rescheduled and the
        // tasks are stopped as the session timer would have done.
        if (leftTime > 0) {
            ReconnectTask reconnectTask = findTaskByAddress(address);
            if (reconnectTask != null) {
                // The task's own timer is replaced with the remaining session time rather than its
                // original timeout, e.g. 25 s after a pause at 10 s of a 35 s session.
                handler.sendMessageDelayed(handler.obtainMessage(reconnectTask.taskId, reconnectTask.address),
                        leftTime); //定时器，时间到停止重连
                startReconnectTask(leftTime);
            }
        } else {
            stopTasks(ErrorCode.SUB_ERR_CONNECT_TIMEOUT);
        }
    }

    private long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Uses the same wall-clock source as setStartTime, so both values stay comparable.
     */
    private void updateLeftTime() {
        leftTime = RECONNECT_TIMEOUT - (getCurrentTime() - startTime);
    }

    private boolean stopScan() {
        // If no classic scan is running, that step counts as success; a running BLE scan overrides
        // it, and that stop result becomes the return value.
        boolean ret1 = operation.isDeviceScanning() ? (operation.stopDeviceScan() == 0) : true;
        //BLE扫描中时以停止BLE扫描的结果为准
        boolean ret = operation.isBleScanning() ? (operation.stopBLEScan() == 0) : ret1;
        JL_Log.d(TAG, "stopScan", "---> " + ret);
        return ret;
    }

    private static final int MSG_RECONNECT = 0x9966;
    private static final int MSG_DO_RECONNECT = 0x9967;
    private static final int MSG_RECONNECT_TASK = 0x9968; //重连任务
    /**
     * Fixed message codes are 0x9966 to 0x9968, while task timeout messages use task IDs from 1 to
     * 255, so the two can never collide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case MSG_RECONNECT:
                stopTasks(ErrorCode.SUB_ERR_CONNECT_TIMEOUT);
                break;
            case MSG_DO_RECONNECT:
                if (msg.obj instanceof ReconnectTask) {
                    doReconnect((ReconnectTask) msg.obj);
                }
                break;
            case MSG_RECONNECT_TASK:
                reconnectTask(msg.arg1 == 1);
                break;
            // Sent by addTask and resumeTask with what set to the task ID and obj set to the
            // task's address.
            default: //单个任务的超时消息，what为任务ID
                if (msg.obj instanceof String) {
                    stopTaskForAddress((String) msg.obj, ErrorCode.SUB_ERR_CONNECT_TIMEOUT);
                }
                break;
        }
        return true;
    });
    /**
     * 自动重连任务
     */
    private void doReconnect(ReconnectTask reconnectTask) {
        // Proceeds only while the session timer is pending, so a run queued before a pause or stop
        // does nothing.
        if (!isReconnecting()) return;
        if (!BluetoothUtil.isBluetoothEnable()) {
            stopTasks(ErrorCode.SUB_ERR_BLUETOOTH_NOT_ENABLE);
            return;
        }
        // Another connection in progress ends every task, not only this one.
        if (operation.isConnecting()) {
            stopTasks(ErrorCode.SUB_ERR_DEVICE_CONNECTING);
            return;
        }
        // A history task gives up the whole session once any device is connected, unless
        // multi-device mode is on; stopReconnect reports onFailed with code 0.
        if (reconnectTask.taskType == ReconnectTask.TASK_TYPE_HISTORY) {
            if (operation.getConnectedDevice() != null &&
                    !operation.getBluetoothOption().isUseMultiDevice()) {
                stopReconnect();
                return;
            }
        }
        BluetoothDevice device = findSystemConnectedDevice(reconnectTask.address);
        JL_Log.d(TAG, "doReconnectEvent", "device ： " + BluetoothUtil.printBtDeviceInfo(device)
                + ", reconnectTask = " + reconnectTask);
        boolean ret = false;
        // A device already known to the system is connected directly without scanning, unless it
        // supports LE Audio, which always goes through a BLE scan.
        if (device != null && !reconnectTask.supportLeAudio) { // device exist and not support le audio
            int connectState = operation.connectBtDevice(device, reconnectTask.connectWay);
            ret = (connectState == 0) || (connectState == ErrorCode.SUB_ERR_DEVICE_IS_CONNECTED);
        } else {
            // The 100 ms pause runs only after a successful stop, giving the stack time before the
            // new scan is started.
            if (operation.isScanning() && stopScan()) {
                SystemClock.sleep(100);
            }
            updateLeftTime();
            JL_Log.d(TAG, "doReconnectEvent", "leftTime ： " + leftTime + ", startTime : " + startTime);
            // Connect ways 0 and 2 use a BLE scan, and so does any LE Audio task; every other way
            // uses a classic device scan.
            if (reconnectTask.connectWay == 0 || reconnectTask.connectWay == 2 ||
                    reconnectTask.supportLeAudio) { //BLE
                ret = operation.startBLEScan(SCAN_LIMIT) == 0;
                JL_Log.d(TAG, "doReconnectEvent", "startBLEScan : " + ret);
            } else { //EDR
                ret = operation.startDeviceScan(SCAN_LIMIT) == 0;
                JL_Log.d(TAG, "doReconnectEvent", "startDeviceScan : " + ret);
            }
        }
        if (!ret) {
            // isRetryOverLimit increments the count, so failures 1 and 2 retry after 2 s and the
            // third removes the task with SUB_ERR_OP_FAILED.
            if (reconnectTask.isRetryOverLimit()) {
                removeTask(reconnectTask, ErrorCode.SUB_ERR_OP_FAILED);
            } else {
                JL_Log.d(TAG, "doReconnectEvent", "retry to execute reconnect task.");
                // Clearing the pending runs first ensures only the delayed retry of this task
                // remains queued.
                handler.removeMessages(MSG_RECONNECT_TASK); //清除前面所有的执行重连任务
                handler.removeMessages(MSG_DO_RECONNECT);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_DO_RECONNECT, reconnectTask), RETRY_DELAY);
            }
        }
    }

    /**
     * Requires an exact string match with the address; no address-manager mapping is applied here.
     */
    private BluetoothDevice findSystemConnectedDevice(String address) {
        List<BluetoothDevice> list = BluetoothUtil.getSystemConnectedBtDeviceList(context);
        for (BluetoothDevice bluetoothDevice : list) {
            if (bluetoothDevice.getAddress().equals(address)) {
                return bluetoothDevice;
            }
        }
        return null;
    }


    private void addTask(ReconnectTask task) {
        if (task == null) return;

        boolean ret = false;
        // equals compares taskId, which is still unassigned at this point, so this check does not
        // compare addresses.
        if (!taskList.contains(task)) {
            if (task.taskType == ReconnectTask.TASK_TYPE_DEVICE) {
                // index counts the device tasks already queued, which all sit at the front, e.g.
                // [D1, H1, H2] gives index 1 and the list becomes [D1, D2, H1, H2].
                int index = 0;
                if (!taskList.isEmpty()) {
                    List<ReconnectTask> tmpList = new ArrayList<>(taskList);
                    for (ReconnectTask reconnectTask : tmpList) {
                        if (ReconnectTask.TASK_TYPE_DEVICE == reconnectTask.taskType) {
                            index++;
                        }
                    }
                }
                taskList.add(index, task);
                ret = true;
            } else {
                ret = taskList.add(task);
            }
        }
        if (!ret) return;

        // The ID must be set after insertion and before the timeout message, because it is both
        // the task's identity in equals and that message's what code.
        task.taskId = nextTaskId();
        if (task.timeout <= 0) {
            task.timeout = DEFAULT_TASK_TIMEOUT;
        }
        handler.sendMessageDelayed(handler.obtainMessage(task.taskId, task.address), task.timeout);
        // Starts the session with the full budget, which resets startTime; if a session is already
        // running this call does nothing.
        startReconnectTask(RECONNECT_TIMEOUT); //开始执行重连任务
    }

    /**
     * 执行任务
     */
    private void reconnectTask(boolean isResetTime) {
        // Always runs the head task, so retries and task removals keep working down the list in
        // queue order.
        if (taskList.isEmpty()) return;
        ReconnectTask task = taskList.get(0);
        if (isResetTime) {
            setStartTime(getCurrentTime());
        }
        updateLeftTime();
        JL_Log.d(TAG, "reconnectTask", "isResetTime = " + isResetTime);
        handler.removeMessages(MSG_RECONNECT_TASK);
        handler.removeMessages(MSG_DO_RECONNECT); //清除前面所有的执行重连任务
        handler.sendMessage(handler.obtainMessage(MSG_DO_RECONNECT, task)); //执行第一个等待的重连任务。
    }

    /**
     * 停止目标设备重连任务
     * @param address 目标设备地址
     * @param code 停止原因
     */
    private void stopTaskForAddress(String address, int code) {
        // Also clears currentDevice when it matches the task's target address, which can differ
        // from the address that timed out.
        ReconnectTask reconnectTask = findTaskByAddress(address);
        if (currentDevice != null && (
                (currentDevice.getAddress().equals(address)) ||
                (reconnectTask != null && currentDevice.getAddress().equals(reconnectTask.targetAddress)))
        ) {
            currentDevice = null;
        }
        removeTask(reconnectTask, code);
    }


    private void removeTask(ReconnectTask task, int code) {
        if (task == null) return;
        // Only a task still in the list is reported, so a second stop for the same task does
        // nothing.
        if (taskList.remove(task)) {
            handler.removeMessages(task.taskId);
            if (task.listener != null) {
                // The history record may be null, and it is passed to the listener as is.
                HistoryBluetoothDevice history = addrManager.findHistoryBluetoothDevice(task.address);
                if (code == 0) {
                    task.listener.onSuccess(history);
                } else {
                    task.listener.onFailed(history, new BaseError(code, ErrorCode.code2Msg(code)));
                }
            }
            JL_Log.d(TAG, "removeTask", "task size : " + taskList.size());
            // The next head task runs without resetting startTime, so it shares the budget left in
            // the session.
            if (!taskList.isEmpty()) {
                handler.removeMessages(MSG_RECONNECT_TASK); //清除前面所有的执行重连任务
                handler.removeMessages(MSG_DO_RECONNECT);
                handler.sendMessage(handler.obtainMessage(MSG_RECONNECT_TASK, 0, 0));
            } else {
                stopReconnect();
            }
        }
    }

    private ReconnectTask findTaskByAddress(String address) {
        // Returns null for an address that fails the Bluetooth address format check, before any
        // task is compared.
        if (!CHexConver.checkBluetoothAddress(address) || taskList.isEmpty()) return null;
        List<ReconnectTask> tempList = new ArrayList<>(taskList);
        for (ReconnectTask reconnectTask : tempList) {
            // Matches a task either through the address manager's mapping to the task's address or
            // by an exact match with its recorded target address.
            if (addrManager.isMatchDevice(address, reconnectTask.address) ||
                    address.equals(reconnectTask.targetAddress)) {
                return reconnectTask;
            }
        }
        return null;
    }

    private void stopTasks(int code) {
        JL_Log.d(TAG, "stopReconnect", "code = " + code + ", " + ErrorCode.code2Msg(code));
        // Unlike removeTask, listeners here are called only when a history record is found for the
        // task's address.
        if (!taskList.isEmpty()) {
            for (ReconnectTask task : taskList) {
                handler.removeMessages(task.taskId);
                OnReconnectHistoryRecordListener listener = task.listener;
                if (listener != null) {
                    HistoryBluetoothDevice history = addrManager.findHistoryBluetoothDevice(task.address);
                    if (history != null) {
                        listener.onFailed(history, new BaseError(code, ErrorCode.code2Msg(code)));
                    }
                }
            }
            taskList.clear();
        }
        operation.unregisterBluetoothCallback(callback);
        handler.removeMessages(MSG_RECONNECT);
        // Clears every pending message on this handler, including task timeouts and queued runs,
        // so nothing from the ended session fires later.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 生成任务ID
     */
    private static int taskIdCounter = 1;
    /**
     * The counter is static and shared by all instances; IDs run from 1 to 255 and then wrap back
     * to 1.
     */
    private static int nextTaskId() {
        int id = taskIdCounter;
        taskIdCounter++;
        if (taskIdCounter >= 0x100) {
            taskIdCounter = 1;
        }
        return id;
    }

    /**
     * 默认任务超时时间——65s
     */
    private static final long DEFAULT_TASK_TIMEOUT = 65 * 1000;

    /**
     * 蓝牙重连回调监听器
     */
    private final BluetoothCallbackImpl callback = new BluetoothCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Statuses 1 and 4 end the task as a success with code 0, statuses 0 and 2 are handled
            // as failures, and status 3 is ignored.
            if ((BluetoothUtil.deviceEquals(currentDevice, device) || isReconnectDev(device)) &&
                    status != 3) {
                JL_Log.d(TAG, "onConnection", "device ： " + BluetoothUtil.printBtDeviceInfo(context, device)
                        + ", status : " + BluetoothUtil.printConnectionState(status));
                //连接已建立，连接断开
                if (status == 1 || status == 4) {
                    //成功连接，取消重连
                    stopTaskForAddress(device.getAddress(), 0);
                } else if (status == 2 || status == 0) {
                    // When retry is enabled, a failed connect resumes the session with the time
                    // left from the pause instead of ending the task.
                    if (ENABLE_RETRY_ON_FAILURE) {
                        //连接失败，等待重连
                        resumeTask(device.getAddress());
                    } else {
                        stopTaskForAddress(device.getAddress(), ErrorCode.SUB_ERR_BLE_CONNECT_FAILED);
                    }
                }
            }
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bLeEnabled) {
            // Only a disabled adapter stops the session; enabling it while nothing is running is
            // ignored.
            if (isReconnecting()) {
                if (!bEnabled) {
                    stopTasks(ErrorCode.SUB_ERR_BLUETOOTH_NOT_ENABLE);
                }
            }
        }

        @Override
        public void onDiscoveryStatus(boolean isBle, boolean bStart) {
            if (isReconnecting()) {
                JL_Log.d(TAG, "onDiscoveryStatus", "bStart ： " + bStart);
                // When a scan ends during a session, the head task runs again after 2 s without
                // resetting the clock.
                if (!bStart) { //停止搜索
                    handler.removeMessages(MSG_DO_RECONNECT); //取消之前的回连操作
                    handler.removeMessages(MSG_RECONNECT_TASK);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONNECT_TASK, 0, 0), RETRY_DELAY);
                }
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
            // Ignores results while a connect is in progress or the session is paused, so only one
            // connect attempt is made at a time.
            if (!isReconnecting() || operation.isConnecting() || bleScanMessage == null) return;
            JL_Log.d(TAG, "onDiscovery", "device ： " + device + ", " + bleScanMessage);
            String address = device.getAddress();
            ReconnectTask reconnectTask = null;
            // An OTA advert is matched by its OTA BLE address and an LE Audio advert by its EDR
            // address, and either one falls back to the scanned address.
            if (bleScanMessage.isOTA()){
                reconnectTask = findTaskByAddress(bleScanMessage.getOtaBleAddress());
            }else if(bleScanMessage.isSupportLeAudio()){
                reconnectTask = findTaskByAddress(bleScanMessage.getEdrAddr());
            }
            if(Objects.isNull(reconnectTask)) reconnectTask = findTaskByAddress(address);
            if (reconnectTask != null) {
                int connectWay = bleScanMessage.getConnectWay();
                if (bleScanMessage.isOTA()) {
                    // Records the scanned address against the task's address so that later lookups
                    // can match the device by its OTA address.
                    addrManager.updateHistoryOtaAddress(reconnectTask.address, address); //更新OTA地址
                }
                // When LE Audio is connected and the address is reused, the device at the EDR
                // address is connected with way 0.
                if(bleScanMessage.isLeAudioConnected() && bleScanMessage.isReuseLeAudioAddress()){
                    device = BluetoothUtil.getRemoteDevice(bleScanMessage.getEdrAddr());
                    connectWay = 0;
                }else if (connectWay != 0) { //EDR/Auto
                    BluetoothDevice edrDevice = BluetoothUtil.getRemoteDevice(bleScanMessage.getEdrAddr());
                    device = Objects.isNull(edrDevice)? operation.getCacheEdrDevice(device) : edrDevice;
                }
                // The task is paused only when there is a device to connect to; otherwise scanning
                // continues.
                if(Objects.nonNull(device)){
                    currentDevice = device;
                    reconnectTask.targetAddress = device.getAddress();
                    pauseTask(reconnectTask); //暂停任务
                    int connectState = operation.connectBtDevice(device, connectWay);
                    // A non-zero return means the connect did not start, so the timers are
                    // re-armed at once instead of waiting for a connection event.
                    if (connectState != 0) {
                        resumeTask(reconnectTask.targetAddress);
                    }
                }
            }
        }
    };

    /**
     * 重连任务
     */
    public static class ReconnectTask {
        static final int TASK_TYPE_DEVICE = 1; //指定重连设备
        static final int TASK_TYPE_HISTORY = 2; //重连历史记录设备
        int taskId;
        private String address;
        private String targetAddress; //目标地址

        int connectWay;

        int taskType; // 1:指定重连设备，2：重连历史记录设备
        long timeout; //超时时间
        private int retryCount = 0; //已重试次数
        /**
         * With MAX_RETRY_COUNT at 3, each task fails at most three times in doReconnect before it
         * is dropped.
         */
        private final static int MAX_RETRY_COUNT = 3; //最多重试次数
        boolean supportLeAudio;
        OnReconnectHistoryRecordListener listener;

        public ReconnectTask(String address) {
            this.address = address;
            this.retryCount = 0;
        }

        /**
         * The increment happens on every call, so calls are counted only when an attempt has
         * already failed.
         */
        public boolean isRetryOverLimit() {
            return ++retryCount >= MAX_RETRY_COUNT;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ReconnectTask task = (ReconnectTask) o;
            // Identity rests only on taskId, so two tasks for the same address are different
            // entries, and every task compares by the ID it is given when added.
            return taskId == task.taskId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId);
        }

        @Override
        public String toString() {
            return "ReconnectTask{" +
                    "taskId=" + taskId +
                    ", address='" + address + '\'' +
                    ", connectWay=" + connectWay +
                    ", taskType=" + taskType +
                    ", taskTimeout=" + timeout +
                    ", isSupportLeAudio=" + supportLeAudio +
                    ", listener=" + listener +
                    ", retryCount=" + retryCount +
                    ", targetAddress='" + targetAddress + '\'' +
                    '}';
        }
    }

}
