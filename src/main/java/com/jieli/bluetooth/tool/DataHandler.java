/*
 * Queues outgoing RCSP commands and incoming Bluetooth bytes, sends commands one at a time,
 * matches device responses to pending commands, and resends or times out commands that get no
 * answer. Callers hand data to addSendData or addRecvData, which post it to a background looper
 * (WorkThread) that offers it to the single consumer thread (DataHandlerThread). That thread sorts
 * items into a received list and a send list, parses received bytes into packets, reports
 * responses and device commands, checks timeouts and sends the next unsent command. A TimerThread
 * wakes the consumer every 500 ms while sent commands await answers, and result callbacks are
 * posted to the supplied Handler.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.data.DataInfo;
import com.jieli.bluetooth.bean.data.ReceivedDataInfo;
import com.jieli.bluetooth.bean.data.SendDataInfo;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothProxy;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.handler.IDataHandler;
import com.jieli.bluetooth.tool.handler.OnRcspHandlerListener;
import com.jieli.bluetooth.tool.handler.RcspPacketParse;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 接收数据并且加入队列，再进行数据解析
 */
@Deprecated
public class DataHandler implements IDataHandler {
    public static final String TAG = DataHandler.class.getSimpleName();
    public final IBluetoothProxy bluetoothProxy;
    /**
     * Cleared by DataHandlerThread.run itself when its loop exits, and tested by TimerThread to
     * know when to stop.
     */
    public DataHandlerThread dataHandlerThread;
    public WorkThread workThread;
    /**
     * Error and response callbacks for commands are posted to this handler, so they run on its
     * looper rather than on the consumer thread.
     */
    public final Handler handler;
    public final OnRcspHandlerListener listener;
    public final RcspPacketParse packetParser;

    public DataHandler(IBluetoothProxy bluetoothProxy, OnRcspHandlerListener listener) {
        // By default the callbacks run on the main thread.
        this(bluetoothProxy, listener, new Handler(Looper.getMainLooper()));
    }

    /**
     * The proxy must be non-null, and a NullPointerException is thrown otherwise; the listener may
     * be null, and every use of it checks for that. Both threads are started before the
     * constructor returns.
     */
    public DataHandler(IBluetoothProxy bluetoothProxy, OnRcspHandlerListener listener, Handler handler) {
        if (bluetoothProxy == null) {
            throw new NullPointerException("IBluetoothManager can not be null.");
        }
        this.bluetoothProxy = bluetoothProxy;
        this.listener = listener;
        this.handler = handler;
        this.packetParser = new RcspPacketParse();
        startDataHandlerThread();
    }

    @Override
    public void addRecvData(ReceivedDataInfo rev) {
        if (workThread == null) {
            startDataHandlerThread();
        }
        if (workThread != null) {
            workThread.tryToAddRecvData(rev);
        }
    }

    @Override
    public void addSendData(SendDataInfo sendData) {
        if (workThread == null) {
            startDataHandlerThread();
        }
        if (workThread != null) {
            workThread.tryToAddSendData(sendData);
        }
    }

    @Override
    public ArrayList<BasePacket> findPacketData(BluetoothDevice device, byte[] data) {
        // Packets are split using the device's communication MTU, while sendData checks its size
        // limit against the receive MTU.
        return packetParser.findPacketData(getMaxCommunicationMtu2(device), data);
    }

    @Override
    public void release() {
        JL_Log.e(TAG, "release", "");
        handler.removeCallbacksAndMessages(null);
        packetParser.release();
        CommandHelper.getInstance().release();
        stopThreads();
    }

    public final void stopThreads() {
        if (dataHandlerThread != null) {
            dataHandlerThread.stopThread();
        }
        // HandlerThread.quitSafely still delivers messages that were already due, so items queued
        // just before release may still reach the stopping consumer.
        quitWorkThread();
    }

    public final void quitWorkThread() {
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

    /**
     * Thread.start may be called only once, so this must be called only for a new WorkThread;
     * startDataHandlerThread calls it just after creating a new consumer thread.
     */
    public final void startWorkThread() {
        if (workThread == null) {
            workThread = new WorkThread("Work_Thread");
        }
        workThread.start();
    }

    /**
     * Keyed on the consumer thread, so the work thread is created only together with a new
     * consumer thread.
     */
    public final void startDataHandlerThread() {
        if (dataHandlerThread == null) {
            dataHandlerThread = new DataHandlerThread();
            dataHandlerThread.start();
            startWorkThread();
        }
    }

    public static int getMaxCommunicationMtu2(BluetoothDevice device) {
        return DeviceStatusManager.getInstance().getMaxCommunicationMtu(device);
    }

    public static int getMaxReceiveMtu2(BluetoothDevice device) {
        return DeviceStatusManager.getInstance().getMaxReceiveMtu(device);
    }

    public interface ThreadStateListener {
        void onStart(long threadId);

        void onFinish(long threadId);
    }

    /**
     * The consumer thread holds the dataQueue monitor for its whole loop except inside wait(), so
     * wakeUp blocks until that loop is idle. Routing items through this looper means that blocking
     * happens here and not on the caller's thread.
     */
    public class WorkThread extends HandlerThread implements Handler.Callback {
        public static final int MSG_SEND_DATA = 1;
        public static final int MSG_RECV_DATA = 2;
        public Handler workHandler;

        public WorkThread(String name) {
            super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        /**
         * Lazily creates the handler if onLooperPrepared has not run yet; getLooper blocks until
         * the looper exists.
         */
        public Handler getWorkHandler() {
            if (workHandler == null) {
                workHandler = new Handler(getLooper(), this);
            }
            return workHandler;
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            workHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            DataInfo dataInfo;
            switch (msg.what) {
                case MSG_RECV_DATA:
                    dataInfo = (DataInfo) msg.obj;
                    if (dataHandlerThread != null && dataInfo != null) {
                        dataHandlerThread.tryToAddRecvData(dataInfo);
                    }
                    break;
                case MSG_SEND_DATA:
                    dataInfo = (DataInfo) msg.obj;
                    if (dataHandlerThread != null) {
                        dataHandlerThread.tryToAddSendData(dataInfo);
                    }
                    break;
            }
            return false;
        }

        public void tryToAddRecvData(DataInfo dataInfo) {
            // The handler may not exist yet if the looper has not been prepared; getLooper waits
            // for it.
            if (workHandler == null) {
                workHandler = new Handler(getLooper(), this);
            }
            Message message = workHandler.obtainMessage();
            message.what = MSG_RECV_DATA;
            message.obj = dataInfo;
            workHandler.sendMessage(message);
        }

        public void tryToAddSendData(DataInfo dataInfo) {
            if (workHandler == null) {
                workHandler = new Handler(getLooper(), this);
            }
            Message message = workHandler.obtainMessage();
            message.what = MSG_SEND_DATA;
            message.obj = dataInfo;
            workHandler.sendMessage(message);
        }
    }

    /**
     * The single thread that owns the send and receive lists. Parsing, matching, timeout checks
     * and sending all happen inside its loop while it holds the dataQueue monitor.
     */
    public class DataHandlerThread extends Thread {
        public static final String THREAD_NAME = "DataHandlerThread";
        public volatile boolean running;
        /**
         * True only while the loop found the queue empty; wakeUp notifies only in that state.
         */
        public volatile boolean waiting;
        /**
         * Raw received byte chunks waiting to be parsed into packets by checkResponseListModify.
         */
        public final List<ReceivedDataInfo> receivedList = Collections.synchronizedList(new ArrayList<>());
        public final LinkedBlockingQueue<DataInfo> dataQueue = new LinkedBlockingQueue<>();
        /**
         * Pending commands in arrival order; an entry stays until its response arrives, its send
         * fails or it times out.
         */
        public final List<SendDataInfo> sendList = Collections.synchronizedList(new ArrayList<>());
        public TimerThread timerThread;

        public DataHandlerThread() {
            super(THREAD_NAME);
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
            JL_Log.i(TAG, THREAD_NAME, "start....");
        }

        @Override
        public void run() {
            // processNext runs both when the queue drains and after every item, so timer wake-ups
            // and new data both move the send flow forward.
            synchronized (this.dataQueue) {
                while (running) {
                    if (dataQueue.isEmpty()) {
                        waiting = true;
                        processNext(); //尝试推进流程
                        try {
                            // wait() releases the monitor; offerData, TimerThread ticks and
                            // stopThread call wakeUp to resume the loop.
                            dataQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        waiting = false;
                        DataInfo dataInfo = dataQueue.poll();
                        routeData(dataInfo);
                        processNext(); //尝试推进流程
                    }
                }
            }
            // On exit, queued data and pending commands are discarded without any callback, and
            // clearing the outer reference lets a later add restart a fresh consumer.
            JL_Log.e(TAG, THREAD_NAME, "exit...");
            receivedList.clear();
            sendList.clear();
            dataQueue.clear();
            running = false;
            stopTimer();
            dataHandlerThread = null;
        }

        public void stopThread() {
            JL_Log.w(TAG, THREAD_NAME, "stopThread");
            // If the loop is busy rather than waiting, it sees the cleared flag on its next pass.
            running = false;
            wakeUp();
        }

        public void tryToAddRecvData(DataInfo rev) {
            boolean ret = offerData(rev);
            JL_Log.d(TAG, "tryToAddRecvData", "ret : " + ret + ", isWaiting = " + waiting);
        }

        public void tryToAddSendData(DataInfo sendData) {
            boolean ret = offerData(sendData);
            JL_Log.d(TAG, "tryToAddSendData", "ret : " + ret + ", isWaiting = " + waiting);
        }

        /**
         * Taking the monitor blocks until the consumer is inside wait() or has left its loop, so a
         * notify is never sent while it is mid-pass.
         */
        public final void wakeUp() {
            synchronized (dataQueue) {
                if (waiting) {
                    dataQueue.notify();
                }
            }
        }

        /**
         * At most one command is sent per call. When only sent commands that still await a
         * response remain, the 500 ms timer keeps waking the loop so timeouts are checked even
         * with no new data; an empty list stops the timer.
         */
        public final void processNext() {
            checkResponseListModify();
            SendDataInfo nextData = findNextUnsentData();
            if (nextData == null) {
                if (!sendList.isEmpty()) {
                    startTimerThread(500);
                } else {
                    stopTimer();
                }
            } else {
                sendData(nextData);
            }
        }

        /**
         * A command fails at once if packing returns null or if it is longer than the receive MTU
         * plus 8 bytes. For example, with an MTU of 512, up to 520 bytes are allowed. Otherwise up
         * to 3 attempts are made, 10 ms apart.
         */
        public final void sendData(SendDataInfo sendData) {
            byte[] data = sendData.getSendData();
            if (data == null) {
                JL_Log.i(TAG, "sendData", "pack data error.");
                failSendData(sendData);
                return;
            }
            int mtu = getMaxReceiveMtu2(sendData.getDevice());
            JL_Log.i(TAG, "sendData", "data : [" + CHexConver.byte2HexStr(data, data.length) + "]");
            if (data.length > (mtu + 8)) {
                JL_Log.e(TAG, "sendData", "data over communication mtu [" + mtu + "] limit.");
                failSendData(sendData);
                return;
            }
            boolean ret = false;
            for (int i = 0; i < 3; i++) {
                if (bluetoothProxy != null) {
                    ret = bluetoothProxy.sendDataToDevice(sendData.getDevice(), data);
                }
                if (ret) {
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            JL_Log.i(TAG, "sendData", ret + "");
            if (!ret) {
                failSendData(sendData);
                return;
            }
            // Commands expecting a response stay in the list marked as sent, with a timestamp used
            // by the timeout check.
            if (sendData.getBasePacket().getHasResponse() == 1) {
                sendData.setSend(true);
                sendData.setSendTime(Calendar.getInstance().getTimeInMillis());
                return;
            }
            // Commands with no response are reported as answered right after a successful write,
            // with whatever command the entry holds, then dropped.
            dispatchCommandResponse(sendData);
            sendList.remove(sendData);
        }

        /**
         * Removes the entry before posting a send-failed error, so it is never retried.
         */
        public final void failSendData(SendDataInfo sendData) {
            if (sendData == null) return;
            sendList.remove(sendData);
            BaseError error = new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_SEND_FAILED);
            dispatchCommandError(sendData, error);
        }

        /**
         * Type 1 marks received data; anything else is treated as a SendDataInfo, so other
         * DataInfo kinds would fail the cast.
         */
        public final void routeData(DataInfo info) {
            if (info == null) return;
            if (info.getType() == 1) {
                receivedList.add((ReceivedDataInfo) info);
                wakeUp();
                return;
            }
            sendList.add((SendDataInfo) info);
        }

        /**
         * A null item is rejected and returns false. The queue is unbounded, so offer succeeds
         * without waiting, and wakeUp may then block until the consumer is idle.
         */
        public final boolean offerData(DataInfo dataInfo) {
            boolean ret = false;
            if (dataInfo != null) {
                try {
                    ret = this.dataQueue.offer(dataInfo, 3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ret) {
                wakeUp();
            }
            return ret;
        }

        /**
         * The first phase snapshots and clears the received list, then parses each chunk into
         * packets. A packet of type 1 is a command from the device and goes straight to the
         * listener. Any other packet is a response and is matched to a sent command by opcode,
         * sequence number and device. A parse failure yields a parse error. A match is removed
         * from the list and from CommandHelper either way.
         */
        public final void checkResponseListModify() {
            SendDataInfo sendData = null;
            if (!receivedList.isEmpty()) {
                JL_Log.d(TAG, "checkResponseListModify", " start --> ");
                List<ReceivedDataInfo> sources = new ArrayList<>(receivedList);
                receivedList.clear();
                for (ReceivedDataInfo receivedData : sources) {
                    BluetoothDevice device = receivedData.getDevice();
                    ArrayList<BasePacket> packets = findPacketData(device, receivedData.getData());
                    if (packets == null || packets.isEmpty()) {
                        continue;
                    }
                    for (BasePacket packet : packets) {
                        if (packet.getType() == 1) {
                            CommandBase command = ParseHelper.convert2Command(device, packet);
                            dispatchReceivedCommand(device, command);
                            continue;
                        }
                        sendData = findMatchingSendData(device, packet);
                        if (sendData == null) {
                            JL_Log.w(TAG, "checkResponseListModify", "No cache command.");
                            continue;
                        }
                        //响应数据
                        CommandBase command = ParseHelper.convert2Command(device, packet);
                        if (command == null) {
                            BaseError error1 = new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_PARSE_DATA);
                            dispatchCommandError(sendData, error1);
                        } else {
                            sendData.setCommand(command);
                            dispatchCommandResponse(sendData);
                            dispatchReceivedCommand(device, command);
                        }
                        sendList.remove(sendData);
                        CommandHelper.getInstance().removeCommandBase(sendData.getDevice(), packet);
                    }
                }
            }

            // The second phase checks timeouts. The timeout is raised to at least 500 ms. When it
            // has elapsed, a command whose resend count is above 3 fails with a timeout error, and
            // otherwise the count is raised and the command is marked unsent so processNext sends
            // it again. A command whose count starts at 0 is resent four times and fails on the
            // fifth expiry.
            if (!sendList.isEmpty()) {
                List<SendDataInfo> lists = new ArrayList<>(sendList);
                //检测是否超时
                for (SendDataInfo info : lists) {
                    if (!info.isSend()) continue;
                    long spend = System.currentTimeMillis() - info.getSendTime();
                    if (info.getTimeoutMs() < 500)
                        info.setTimeoutMs(500);
                    if (spend < info.getTimeoutMs()) continue;
                    if (info.getReSendCount() > 3) {
                        JL_Log.e(TAG, "checkResponseListModify", "命令超时-->" + info);
                        onCommandTimeout(info);
                        sendList.remove(info);
                        continue;
                    } else {
                        info.setReSendCount(info.getReSendCount() + 1);
                    }
                    info.setSend(false);
                }
            }
            JL_Log.d(TAG, "checkResponseListModify", "end--> ");
        }

        /**
         * Returns the first entry in insertion order that is not yet marked sent, so commands go
         * out in the order they were queued.
         */
        public final SendDataInfo findNextUnsentData() {
            if (sendList.isEmpty()) return null;
            for (SendDataInfo info : sendList) {
                if (!info.isSend()) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Only commands already written are considered, and the first match in list order wins;
         * the list is iterated over a copy.
         */
        public final SendDataInfo findMatchingSendData(BluetoothDevice device, BasePacket resPacket) {
            if (resPacket == null) return null;
            if (sendList.isEmpty()) return null;
            List<SendDataInfo> sendList2 = new ArrayList<>(sendList);
            for (SendDataInfo info : sendList2) {
                if (!info.isSend()) continue;
                if (resPacket.getOpCode() == info.getOpCode() &&
                        resPacket.getOpCodeSn() == info.getSn()
                        && BluetoothUtil.deviceEquals(device, info.getDevice())) {
                    return info;
                }
            }
            return null;
        }

        public final void onCommandTimeout(SendDataInfo info) {
            // The cached command in CommandHelper is dropped before the timeout error is posted.
            CommandHelper.getInstance().removeCommandBase(info.getDevice(), info.getBasePacket());
            BaseError error = new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_SEND_TIMEOUT);
            dispatchCommandError(info, error);
        }

        /**
         * cancel only clears the flag, so the timer thread ends after its current sleep and may
         * wake the loop once more.
         */
        public final void stopTimer() {
            if (timerThread != null && timerThread.running) {
                JL_Log.i(TAG, THREAD_NAME, "stopTimer");
                timerThread.cancel();
            }
        }

        public final void startTimerThread(int interval) {
            if (timerThread == null) {
                timerThread = new TimerThread(interval, new ThreadStateListener() {
                    @Override
                    public void onStart(long threadId) {
                    }

                    @Override
                    public void onFinish(long threadId) {
                        if (timerThread != null && timerThread.getId() == threadId) {
                            timerThread = null;
                        }
                    }
                });
                timerThread.start();
            } else {
                // A timer that was cancelled may already have left its loop, so a new one is
                // started in its place.
                if (!timerThread.running) {
                    timerThread = null;
                    startTimerThread(interval);
                }
            }
        }
    }

    /**
     * Sleeps for the interval, then wakes the consumer thread, repeating until cancelled or until
     * the consumer thread is gone.
     */
    public class TimerThread extends Thread {
        public final long interval;
        public volatile boolean running;
        public final ThreadStateListener listener;

        public TimerThread(long interval, ThreadStateListener listener) {
            super("TimerThread");
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public synchronized void start() {
            this.running = true;
            super.start();
            JL_Log.w(TAG, "TimerThread", "start....");
            if (listener != null) {
                listener.onStart(getId());
            }
        }

        @Override
        public void run() {
            while (this.running) {
                try {
                    Thread.sleep(this.interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Read once into a local because the consumer thread can null the field at any
                // moment.
                DataHandlerThread handlerThread = dataHandlerThread;
                if (handlerThread == null) {
                    break;
                }
                handlerThread.wakeUp();
            }
            this.running = false;
            JL_Log.w(TAG, "TimerThread", "end....");
            if (listener != null) {
                listener.onFinish(getId());
            }
        }

        public synchronized void cancel() {
            running = false;
        }
    }

    /**
     * 分发接收到的命令
     *
     * @param device  设备
     * @param command 命令
     */
    public final void dispatchReceivedCommand(final BluetoothDevice device, final CommandBase command) {
        // Unlike the error and response callbacks, this runs synchronously on the consumer thread
        // and not through the handler.
        if (device == null || command == null || listener == null) return;
        JL_Log.d(TAG, "RX", "device : " + device + ", " + command);
        listener.onReceivedCommand(device, command);
    }

    /**
     * 对应事件的错误返回
     */
    public final void dispatchCommandError(SendDataInfo sendData, BaseError err) {
        if (sendData == null || err == null) return;
        // Tags the error with the command's opcode and sequence number before the command
        // callback, the RCSP callback and the listener are called in that order.
        err.setOpCode(sendData.getOpCode()).setSn(sendData.getSn());
        handler.post(() -> {
            CommandCallback callback = sendData.getCallback();
            RcspCommandCallback rcspCmdCallback = sendData.getRcspCmdCallback();
            if (callback != null) {
                callback.onErrCode(err);
            }
            if (rcspCmdCallback != null) {
                rcspCmdCallback.onErrCode(sendData.getDevice(), err);
            }
            if (listener != null) {
                listener.onError(sendData.getDevice(), err);
            }
        });
    }

    /**
     * The listener is not told here; checkResponseListModify calls dispatchReceivedCommand
     * separately for parsed responses.
     */
    public final void dispatchCommandResponse(SendDataInfo sendData) {
        if (sendData == null) return;
        handler.post(() -> {
            CommandCallback callback = sendData.getCallback();
            RcspCommandCallback rcspCmdCallback = sendData.getRcspCmdCallback();
            if (callback != null) {
                callback.onCommandResponse(sendData.getCommand());
            }
            if (rcspCmdCallback != null) {
                rcspCmdCallback.onCommandResponse(sendData.getDevice(), sendData.getCommand());
            }
        });
    }
}
