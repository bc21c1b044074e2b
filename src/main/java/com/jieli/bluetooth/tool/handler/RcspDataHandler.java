/*
 * Frames outgoing requests and matches device replies for a Bluetooth RCSP link, running all send
 * and receive work in order on one background thread. addSendData sends the bytes and, when a
 * reply is expected, adds the request to pendingSendList and queues a TimeOutCheck that resends it
 * or reports an error. addRecvData splits incoming bytes into packets with RcspPacketParse.
 * Device-initiated commands go to the listener, and replies are paired with their pending request
 * by opCode, sequence number and device. Results and errors reach callers through callbacks that
 * are mostly posted to the main looper.
 */
package com.jieli.bluetooth.tool.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.data.ReceivedDataInfo;
import com.jieli.bluetooth.bean.data.SendDataInfo;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothProxy;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rcsp数据处理器
 */
public class RcspDataHandler implements IDataHandler {

    public static final String TAG = "RcspDataHandler";
    /**
     * Delivers results and errors to callbacks on the main thread so the work thread never blocks
     * on caller code.
     */
    public final Handler mainHandler;

    /**
     * Single worker thread: sending, parsing and timeout handling all run here in posting order.
     */
    public final HandlerThread handlerThread = new HandlerThread(getTag());
    public final Handler workHandler;

    public final IBluetoothProxy bluetoothProxy;
    public final DeviceStatusManager deviceStatusManager;
    public final OnRcspHandlerListener listener;
    //等待回复的数据队列
    public final CopyOnWriteArrayList<SendDataInfo> pendingSendList;

    public final RcspPacketParse packetParse;
    /**
     * Last device-initiated command passed to the listener; an identical follow-up is dropped as a
     * duplicate.
     */
    public CommandBase lastCommand;

    /**
     * 构造函数
     * @param bluetoothProxy 蓝牙代理类
     * @param listener 报文处理监听器
     */
    public RcspDataHandler(IBluetoothProxy bluetoothProxy, OnRcspHandlerListener listener) {
        this.bluetoothProxy = bluetoothProxy;
        // The field is assigned before the check, so a null proxy still fails construction with
        // NullPointerException.
        if (this.bluetoothProxy == null) {
            throw new NullPointerException("IBluetoothProxy can not be null.");
        }
        this.listener = listener;
        this.deviceStatusManager = DeviceStatusManager.getInstance();
        packetParse = new RcspPacketParse();
        pendingSendList = new CopyOnWriteArrayList<>();

        mainHandler = new Handler(Looper.getMainLooper());
        // The thread must be started before getLooper() is called below, or the looper would not
        // exist yet.
        handlerThread.start();
        // Only Runnable payloads are executed; TimeOutCheck messages carry their check as the
        // message callback, and like a plain post() they run through the normal callback path.
        workHandler = new Handler(handlerThread.getLooper(), msg -> {
            Object obj = msg.obj;
            if (obj instanceof Runnable) {
                ((Runnable) obj).run();
            }
            return true;
        });
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 添加设备返回数据
     *
     * @param recvData 回调数据
     */
    @Override
    public void addRecvData(ReceivedDataInfo recvData) {
        // Parsing runs on the work thread, so chunks are merged in arrival order with any partial
        // packet left in the parser buffer.
        workHandler.post(() -> {
            BluetoothDevice device = recvData.getDevice();
            ArrayList<BasePacket> packets = findPacketData(device, recvData.getData());
            if (packets == null || packets.isEmpty()) {
                JL_Log.i(TAG, "addRecvData", "Not found command.");
                return;
            }
            for (BasePacket packet : packets) {
                CommandBase command = ParseHelper.convert2Command(device, packet);
                // Type 1 marks a command the device started; every other type is treated as a
                // reply to one of our pending requests.
                if (packet.getType() == 1) {
                    handleReceivedCommand(device, command);
                } else {
                    // A reply with no matching pending request (already timed out, released or
                    // unknown) is skipped after logging.
                    SendDataInfo sendInfo = findSendInfo(device, packet);
                    if (sendInfo == null) {
                        JL_Log.i(TAG, "addRecvData", "not found cache data info. " + packet);
                        continue;
                    }
                    if (command == null) {
                        callError(sendInfo, new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_PARSE_DATA)
                                .setOpCode(packet.getOpCode()).setSn(packet.getOpCodeSn()));
                    } else {
                        handleReceivedCommand(device, command);
                        sendInfo.setCommand(command);
                        callbackCommand(sendInfo);
                    }
                    // Removing the request and its timeout message (matched by id and by the same
                    // SendDataInfo object) stops a later resend or timeout error.
                    pendingSendList.remove(sendInfo);
                    workHandler.removeMessages(getMessageId(sendInfo), sendInfo);
                }
                //清除数据包命令缓存
                CommandHelper.getInstance().removeCommandBase(device, packet);
            }
        });
    }

    /**
     * 添加待发送数据
     *
     * @param info 发送指令类
     */
    @Override
    public void addSendData(SendDataInfo info) {
        workHandler.post(() -> {
            // A send failure is reported at once and the request leaves the pending list, so no
            // timeout or resend is scheduled for it.
            if (!sendData(info)) {
                pendingSendList.remove(info);
                CommandHelper.getInstance().removeCommandBase(info.getDevice(), info.getOpCode(), info.getSn());
                callError(info, new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_SEND_FAILED));
                return;
            }
            BluetoothDevice device = info.getDevice();
            JL_Log.d(TAG, "TX", "device : " + device + ", " + info.getCommand());
            // The send time is taken after the send succeeds, so it reflects the real transmit
            // moment.
            info.setSendTime(getCurrentTime());
            // Only packets marked as expecting a response are tracked; a resend of an already
            // pending request is not added twice.
            if (info.getBasePacket().getHasResponse() == 1) {
                if (!pendingSendList.contains(info)) {
                    pendingSendList.add(info);
                }
                //添加超时处理
                int messageId = getMessageId(info);
                // Any earlier timeout for the same request is cancelled first, so each pending
                // request has at most one timeout queued.
                workHandler.removeMessages(messageId, info);
                // The TimeOutCheck becomes the message callback, and setting what and obj lets
                // removeMessages(id, info) find this exact message later.
                Message timeoutMsg = Message.obtain(workHandler, new TimeOutCheck(info));
                timeoutMsg.what = messageId;
                timeoutMsg.obj = info;
                workHandler.sendMessageDelayed(timeoutMsg, info.getTimeoutMs());
            } else {
                // With no reply expected, callbacks fire at once with whatever command the
                // SendDataInfo already holds.
                callbackCommand(info);
            }
        });
    }

    /**
     * Runs on the calling thread and blocks: up to three attempts with 10 ms sleeps, so a slow
     * proxy delays everything queued behind it.
     */
    public final boolean sendData(SendDataInfo dataInfo) {
        if (dataInfo == null) return false;
        byte[] sendData = dataInfo.getSendData();
        if (sendData == null || sendData.length == 0) {
            JL_Log.i(TAG, "sendData", "send data is null.");
            return false;
        }
        int mtu = getReceiveMtu(dataInfo.getDevice());
        // Payloads larger than the device's receive MTU are refused without sending, since they
        // would not fit one frame.
        if (sendData.length > mtu) {
            JL_Log.w(TAG, "sendData", "send data over communication mtu [" + mtu + "] limit.");
            return false;
        }
        boolean ret = false;
        for (int i = 0; i < 3; i++) {
            ret = bluetoothProxy.sendDataToDevice(dataInfo.getDevice(), sendData);
            if (ret) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        JL_Log.d(TAG, "sendData", "send ret : " + ret);
        return ret;
    }

    /**
     * Packs sn into the high 16 bits and opCode into the low bits; for example sn 0x05 and opCode
     * 0x34 give 0x00050034.
     */
    public final int getMessageId(SendDataInfo info) {
        if (info == null) {
            return Integer.MAX_VALUE;
        }
        int sn = info.getSn() << 16;
        return sn | info.getOpCode();
    }

    public final long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public final int getReceiveMtu(BluetoothDevice device) {
        return deviceStatusManager.getMaxReceiveMtu(device);
    }

    private int getCommunicationMtu(BluetoothDevice device) {
        return deviceStatusManager.getMaxCommunicationMtu(device);
    }

    /**
     * Returns the first pending request whose opCode, sequence number and device all match the
     * packet.
     */
    public final SendDataInfo findSendInfo(BluetoothDevice device, BasePacket basePacket) {
        if (basePacket == null) return null;
        for (SendDataInfo sendInfo : pendingSendList) {
            if (sendInfo.getOpCode() == basePacket.getOpCode() &&
                    sendInfo.getSn() == basePacket.getOpCodeSn() &&
                    BluetoothUtil.deviceEquals(sendInfo.getDevice(), device)) {
                return sendInfo;
            }
        }
        return null;
    }

    private void handleReceivedCommand(BluetoothDevice device, CommandBase command) {
        if (device == null || command == null || listener == null) return;
        JL_Log.d(TAG, "RX", "device : " + device + ", " + command);
        // Only non-response commands are deduplicated, and only against the single previous one.
        if (!command.isResponseCmd()) {
            if (command.equals(lastCommand)) {
                JL_Log.w(TAG, "RX", "Same as the previous command, skip this commands. opCode : "
                        + CommonUtil.formatInt(command.getId()) + ", sn : " + CommonUtil.formatInt(command.getOpCodeSn()));
                return;
            }
            lastCommand = command;
        }
        listener.onReceivedCommand(device, command);
    }

    /**
     * 类型：错误监听回调
     */
    public final void callError(SendDataInfo info, BaseError error) {
        // The error is stamped with the request's opCode and sn, replacing any values set by the
        // caller.
        if (info == null || error == null) return;
        error.setOpCode(info.getOpCode()).setSn(info.getSn());
        JL_Log.w(TAG, "callError", "device : " + info.getDevice() + ", " + error);
        CommandCallback cmdCallback = info.getCallback();
        final RcspCommandCallback rcspCallback = info.getRcspCmdCallback();
        // On the main thread, the RCSP callback runs first, then the plain callback, then the
        // listener.
        mainHandler.post(() -> {
            if (rcspCallback != null) {
                rcspCallback.onErrCode(info.getDevice(), error);
            }
            if (cmdCallback != null) {
                cmdCallback.onErrCode(error);
            }
            if (listener != null) listener.onError(info.getDevice(), error);
        });
    }

    /**
     * 类型：回调数据处理
     */
    private void callbackCommand(SendDataInfo dataInfo) {
        if (dataInfo == null) return;
        final CommandCallback callback = dataInfo.getCallback();
        final RcspCommandCallback rcspCallback = dataInfo.getRcspCmdCallback();
        // Requests with opCode 0x34 run their callbacks on the current work thread instead of the
        // main thread.
        boolean isNeedCallbackInMain = dataInfo.getOpCode() != 0x34; //opCode为0x34时在当前线程回调
        JL_Log.d(TAG, "callbackCmd", "isNeedCallbackInMain : " + isNeedCallbackInMain);
        Runnable cbRun = () -> {
            JL_Log.d(TAG, "callbackCmd", "callback");
            if (callback != null) {
                callback.onCommandResponse(dataInfo.getCommand());
            }
            if (rcspCallback != null) {
                rcspCallback.onCommandResponse(dataInfo.getDevice(), dataInfo.getCommand());
            }
        };
        // The plain CommandCallback runs before the RCSP callback here, which is the reverse of
        // the order in callError.
        if (isNeedCallbackInMain) {
            mainHandler.post(cbRun);
        } else {
            cbRun.run();
        }
    }

    /**
     * 带返回命令发送后，命令没有返回时间处理
     */
    public class TimeOutCheck implements Runnable {

        /**
         * Timeout task for a request that expects a reply; it runs on the work thread through the
         * delayed message queued in addSendData.
         */
        public final SendDataInfo sendInfo;

        public TimeOutCheck(SendDataInfo info) {
            sendInfo = info;
            // Building the check also resets the request's send time.
            sendInfo.setSendTime(System.currentTimeMillis());
        }

        @Override
        public void run() {
            if (sendInfo == null) return;
            BasePacket basePacket = sendInfo.getBasePacket();
            if (basePacket == null) return;
            BluetoothDevice device = sendInfo.getDevice();
            int opCode = basePacket.getOpCode();
            int opCodeSn = basePacket.getOpCodeSn();
            int reSendCount = sendInfo.getReSendCount();
            JL_Log.w(RcspDataHandler.getTag(), "TimeOutCheck",
                    CommonUtil.formatString("Waiting for reply command timeout.\ndevice : %s, op : %s, sn : %s, reSendCount : %d.",
                            device, CommonUtil.formatInt(opCode), CommonUtil.formatInt(opCodeSn), reSendCount));
            // With reSendCount 0, 1 or 2, the count is raised and the request is queued again,
            // which sends it and arms a fresh timeout. At count 3 the request is dropped and a
            // timeout error is reported.
            if (reSendCount < 3) {
                sendInfo.setReSendCount(++reSendCount);
                addSendData(sendInfo);
            } else {
                pendingSendList.remove(sendInfo);
                CommandHelper.getInstance().removeCommandBase(device, opCode, opCodeSn);
                callError(sendInfo, new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_SEND_TIMEOUT));
            }
        }
    }

    /**
     * 消息解析
     *
     * @param device 设备
     * @param data   接收到的数据
     * @return 解析的命令的数组
     */
    @Override
    public ArrayList<BasePacket> findPacketData(BluetoothDevice device, byte[] data) {
        // Parsing uses the communication MTU to limit packet size, while sendData checks against
        // the receive MTU.
        return packetParse.findPacketData(getCommunicationMtu(device), data);
    }

    /**
     * 清除
     */
    @Override
    public void release() {
        JL_Log.i(TAG, "release", "=====>>>");
        lastCommand = null;
        // Clearing both handlers drops pending callbacks and every queued timeout, so no resend
        // can follow a release.
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        packetParse.release();
        CommandHelper.getInstance().release();
        // The list is copied and cleared first, then each pending request's RCSP callback gets a
        // disconnect error on the caller's thread, not the main thread.
        if (!pendingSendList.isEmpty()) {
            ArrayList<SendDataInfo> tmpPendingList = new ArrayList<>(pendingSendList);
            pendingSendList.clear();
            for (SendDataInfo info : tmpPendingList) {
                RcspCommandCallback rcspCallback = info.getRcspCmdCallback();
                if (rcspCallback != null) {
                    rcspCallback.onErrCode(info.getDevice(), new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
                }
            }
        }
        // quitSafely lets work already due finish, but the handler cannot be used after this.
        handlerThread.quitSafely();
    }
}
