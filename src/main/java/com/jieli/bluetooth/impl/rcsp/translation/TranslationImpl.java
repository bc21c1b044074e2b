/*
 * Drives a device's translation mode over RCSP. It sends set and read mode commands, reacts to
 * mode changes the device sets or notifies, and for each non-idle mode starts local recording
 * through RecordOpImpl, streaming to an IAITranslationApi, or both. Audio flows both ways: device
 * packets are CRC-checked, reassembled in audioBuffer and dispatched to callbacks and the AI
 * engine, while TTS results queue in ttsDataQueue and are written back in paced MTU chunks or in
 * batches sized by the device's free cache. The cached translation mode in DeviceInfo is the
 * shared state that nearly every step reads through isDeviceWorking, and updateTranslationMode
 * keeps it current. Going idle, whether by command, error or destroy, runs processIdleMode, which
 * stops recording and AI work and clears all transfer and session state.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.configuration.GetDevConfigureCmd;
import com.jieli.bluetooth.bean.command.translation.TranslationModeCmd;
import com.jieli.bluetooth.bean.configuration.DeviceConfiguration;
import com.jieli.bluetooth.bean.configuration.DongleConfiguration;
import com.jieli.bluetooth.bean.configuration.SoundBoxConfiguration;
import com.jieli.bluetooth.bean.configuration.TwsHeadsetConfiguration;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.record.RecordParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.CacheBufInfo;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.bean.translation.TranslationResult;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.record.RecordOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.record.OnRecordStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi;
import com.jieli.bluetooth.interfaces.rcsp.translation.ITranslationOp;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.CryptoUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 翻译功能实现类
 *
 * <p>该类实现了ITranslationOp接口，提供了设备AI翻译模式的管理和控制功能。
 * 包括录音处理、AI翻译处理以及翻译结果处理等功能。
 */
public class TranslationImpl extends BaseFunction implements ITranslationOp {
    /**
     * Fans events out to callbacks added through addTranslationCallback; it is used whenever no
     * enterMode session owns the event's device.
     */
    private final CallbackManager callbackManager;
    /**
     * Collects incoming device audio packets until one arrives with count 0, then is emptied;
     * resetParam also clears it.
     */
    private final ByteArrayOutputStream audioBuffer;
    /**
     * TTS audio produced by the AI engine, consumed in FIFO order by pushNextAudioData, which
     * writes one item at a time.
     */
    private final CopyOnWriteArrayList<AudioData> ttsDataQueue;

    /**
     * Fixed at construction; every public operation acts on this device only.
     */
    private final BluetoothDevice device;
    /**
     * May be null, in which case the recording and AI steps only log and leave that work to the
     * caller.
     */
    private final IAITranslationApi aiTranslationApi;
    /**
     * Created lazily by processRecordTask and destroyed and nulled by stopRecording, so each new
     * session gets a fresh recorder.
     */
    private RecordOpImpl recordOp;
    /**
     * Set by enterMode and cleared on failure or by resetParam; while it matches the event's
     * device it receives mode, audio and error events instead of callbackManager.
     */
    private TranslationParam translationParam;

    /**
     * 推送数据包装器
     */
    private final PushDataWrapper pushDataWrapper = new PushDataWrapper();

    /**
     * 构造函数
     *
     * @param rcspOp RCSP操作实现类
     * @param aiTranslationApi AI翻译API接口
     */
    public TranslationImpl(RcspOpImpl rcspOp, IAITranslationApi aiTranslationApi) {
        // Passing null makes the other constructor fall back to the device connected at
        // construction time.
        this(rcspOp, aiTranslationApi, null);
    }

    /**
     * 构造函数
     *
     * @param rcspOp RCSP操作实现类
     * @param aiTranslationApi AI翻译API接口
     * @param device 指定设备
     */
    public TranslationImpl(RcspOpImpl rcspOp, IAITranslationApi aiTranslationApi, BluetoothDevice device) {
        super(rcspOp);
        this.aiTranslationApi = aiTranslationApi;
        // Resolved once; a later connection change does not alter which device this instance
        // targets.
        this.device = (null == device) ? rcspOp.getConnectedDevice() : device;
        callbackManager = new CallbackManager(uiHandler);
        audioBuffer = new ByteArrayOutputStream();
        ttsDataQueue = new CopyOnWriteArrayList<>();
        // Subscribes to connection changes and incoming RCSP commands; destroy unsubscribes it.
        rcspOp.registerOnRcspCallback(rcspCallback);
    }

    /**
     * 添加上层回调事件
     *
     * @param callback 翻译回调接口
     */
    @Override
    public void addTranslationCallback(TranslationCallback callback) {
        callbackManager.addCallback(callback);
    }

    /**
     * 移除上层回调事件
     *
     * @param callback 翻译回调接口
     */
    @Override
    public void removeTranslationCallback(TranslationCallback callback) {
        callbackManager.removeCallback(callback);
    }

    @Override
    public void destroy() {
        super.destroy();
        // If the cached mode is still non-idle, asks the device to go idle first; exitMode sends
        // that command with its own reply callback, and rcspCallback is removed afterwards.
        if (isWorking()) {
            exitMode(null);
        }
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        callbackManager.release();
        // Local teardown runs whatever the device replies, so recording, AI work, buffers and the
        // session are cleared here.
        processIdleMode(getDevice());
    }

    /**
     * 获取当前设备
     *
     * @return 当前设备
     */
    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 检查设备是否初始化
     *
     * @return true为设备已初始化，false为设备未初始化
     */
    @Override
    public boolean isInit() {
        // Being initialised means only that the cached device configuration reports translation
        // support; this class keeps no other init state.
        return isSupportTranslation();
    }

    /**
     * 检查设备是否在工作
     *
     * @return true为设备正在工作，false为设备未工作
     */
    @Override
    public boolean isWorking() {
        // Reads the cached mode in DeviceInfo rather than asking the device; any mode value other
        // than 0 counts as working.
        return isDeviceWorking(getDevice());
    }

    /**
     * 是否支持翻译功能
     *
     * @return true为支持翻译功能，false为不支持翻译功能
     */
    @Override
    public boolean isSupportTranslation() {
        // Only these three configuration types carry the flag; a null or other configuration
        // yields false.
        DeviceConfiguration configuration = getConfiguration();
        if (configuration instanceof TwsHeadsetConfiguration) {
            return ((TwsHeadsetConfiguration) configuration).isSupportTranslation();
        } else if (configuration instanceof SoundBoxConfiguration) {
            return ((SoundBoxConfiguration) configuration).isSupportTranslation();
        } else if (configuration instanceof DongleConfiguration) {
            return ((DongleConfiguration) configuration).isSupportTranslation();
        }
        return false;
    }

    /**
     * 是否使用A2DP播放
     *
     * @return true为使用A2DP播放，false为不使用A2DP播放
     */
    @Override
    public boolean isUseA2DPPlay() {
        // Same type dispatch as isSupportTranslation; an unknown or null configuration means no
        // A2DP playback.
        DeviceConfiguration configuration = getConfiguration();
        if (configuration instanceof TwsHeadsetConfiguration) {
            return ((TwsHeadsetConfiguration) configuration).isUseA2dpPlay();
        } else if (configuration instanceof SoundBoxConfiguration) {
            return ((SoundBoxConfiguration) configuration).isUseA2dpPlay();
        } else if (configuration instanceof DongleConfiguration) {
            return ((DongleConfiguration) configuration).isUseA2dpPlay();
        }
        return false;
    }

    /**
     * 是否支持立体声通话翻译功能
     *
     * @return true为支持立体声通话翻译功能，false为不支持立体声通话翻译功能
     */
    @Override
    public boolean isSupportCallTranslationWithStereo() {
        // Same type dispatch again; an unknown or null configuration means stereo call translation
        // is unsupported.
        DeviceConfiguration configuration = getConfiguration();
        if (configuration instanceof TwsHeadsetConfiguration) {
            return ((TwsHeadsetConfiguration) configuration).isSupportCallTranslationWithStereo();
        } else if (configuration instanceof SoundBoxConfiguration) {
            return ((SoundBoxConfiguration) configuration).isSupportCallTranslationWithStereo();
        } else if (configuration instanceof DongleConfiguration) {
            return ((DongleConfiguration) configuration).isSupportCallTranslationWithStereo();
        }
        return false;
    }

    /**
     * 查询设备当前的翻译模式
     *
     * @param callback 结果回调
     */
    @Override
    public void requestTranslationMode(OnRcspActionCallback<TranslationMode> callback) {
        BluetoothDevice device = getDevice();
        // Fails fast on a missing device or an unsupported configuration before any command is
        // sent.
        if (null == device) {
            CommonUtil.callbackErrorEvent(tag, "requestTranslationMode", callback, null, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "getDevice() return null."));
            return;
        }
        if (!isSupportTranslation()) {
            CommonUtil.callbackErrorEvent(tag, "requestTranslationMode", callback, device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }
        // Sends a read-mode command; hasResult always returns 0 and obtainResult turns the reply
        // into a TranslationMode or null.
        rcspOp.sendRcspCommand(device, TranslationModeCmd.buildReadModeCmd(), new CustomRcspActionCallback<>(tag, "requestTranslationMode", callback, new IResponseParser<TranslationMode>() {
            @Override
            public int hasResult(BluetoothDevice device, CommandBase command) {
                return 0;
            }

            @Override
            public TranslationMode obtainResult(BluetoothDevice device, CommandBase command) {
                if (null != command && command.getStatus() == 0 && command instanceof TranslationModeCmd) {
                    TranslationModeCmd.Response response = ((TranslationModeCmd) command).getResponse();
                    if (!(response instanceof TranslationModeCmd.ReadModeResponse)) return null;
                    TranslationMode mode = ((TranslationModeCmd.ReadModeResponse) response).getMode();
                    // Caches the mode that was read and fires onModeChange, so a query also
                    // refreshes what isWorking reports.
                    updateTranslationMode(device, mode);
                    return mode;
                }
                return null;
            }
        }));
    }

    /**
     * 写入一帧音频到设备
     *
     * @param audioData 一帧音频数据块
     * @param callback  发送音频数据回调
     */
    @Override
    public void writeAudioData(AudioData audioData, OnRcspActionCallback<Boolean> callback) {
        BluetoothDevice device = getDevice();
        if (null == audioData) {
            CommonUtil.callbackErrorEvent(tag, "writeAudioData", callback, device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "getDevice() return null."));
            return;
        }
        if (!isSupportTranslation()) {
            CommonUtil.callbackErrorEvent(tag, "writeAudioData", callback, device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }
        // Rejected before pushDataWrapper is touched, so an empty frame never occupies the single
        // transfer slot.
        if (audioData.getAudioData().length == 0) {
            CommonUtil.callbackErrorEvent(tag, "writeAudioData", callback, device, new BaseError(ErrorCode.SUB_ERR_NOT_FOUND_DATA));
            return;
        }
        // Only one outgoing transfer may exist: pushDataWrapper holds the current data, offset and
        // callback, and a second call while it is busy fails with SUB_ERR_OPERATION_IN_PROGRESS.
        if (pushDataWrapper.isSendAudioData()) {
            CommonUtil.callbackErrorEvent(tag, "writeAudioData", callback, device, new BaseError(ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS));
            return;
        }
        // Claims the transfer slot; a completed send or failAudioTransfer releases it through
        // reset.
        pushDataWrapper.setAudioData(audioData).setCallback(callback);
        // The constant picks the strategy: paced fixed-size chunks in autoSendData, or flow
        // control driven by the device's reported cache space in transferAudioData.
        if (BluetoothConstant.ENABLE_AUTO_SEND_DATA) {
            autoSendData(device);
        } else {
            transferAudioData(device);
        }
    }

    /**
     * 进入翻译模式，查询设备是否处于已经是翻译模式，或者发送该命令到设备，等设备进入翻译模式
     *
     * @param mode     翻译模式
     * @param callback 回调接口
     */
    @Override
    public void enterMode(TranslationMode mode, TranslationCallback callback) {
        JL_Log.d(tag, "enterMode", mode.toString());
        BluetoothDevice device = getDevice();
        // Rejections go through postErrorEvent, which ignores a null callback, so a caller without
        // one is not told of them.
        if (null == device) {
            postErrorEvent(callback, null, ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT);
            return;
        }
        if (!isSupportTranslation()) {
            postErrorEvent(callback, device, ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION);
            return;
        }
        if (isDeviceWorking(device)) {
            postErrorEvent(callback, device, ErrorCode.SUB_ERR_OPERATION_IN_PROGRESS);
            return;
        }
        // Mode 0 is idle; leaving a mode is the job of exitMode.
        if (mode.getMode() == 0) {
            postErrorEvent(callback, device, ErrorCode.SUB_ERR_PARAMETER, "Mode can not be idle mode.");
            return;
        }
        // Stored before sending so that the mode change fired by handleTranslationMode reaches
        // this caller's callback instead of callbackManager.
        translationParam = new TranslationParam(device, mode, callback);
        sendTranslationMode(device, mode, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer result) {
                // Result handling moves to the main thread; 0 means the device accepted the mode,
                // and any other value becomes an error built with 52, the same value onRcspCommand
                // matches as this command's id.
                runInMainThread(() -> {
                    if (result == 0) {
                        handleTranslationMode(device, mode);
                    } else {
                        onError(device, BaseError.buildResponseBadResult(result, 52));
                    }
                });
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                if (null == error) return;
                // The session is dropped so later events for this device fall back to
                // callbackManager.
                translationParam = null;
                postErrorEvent(callback, device, error.getSubCode(), error.getMessage());
            }
        });
    }

    /**
     * 退出翻译模式，发送该命令到设备，等设备退出翻译模式
     *
     * @param callback 回调接口
     */
    @Override
    public void exitMode(OnRcspActionCallback<Integer> callback) {
        // Delegates with the fixed device; check failures go to the given callback, which may be
        // null.
        doExitMode(getDevice(), callback);
    }

    /**
     * 获取当前翻译模式
     *
     * @return 当前翻译模式，可能为空。
     */
    @Override
    public TranslationMode getTranslationMode() {
        // Returns the cached mode, which is null when no DeviceInfo exists for the device.
        return queryTranslationMode(getDevice());
    }

    /**
     * 处理消息
     *
     * @param msg 需要处理的消息
     * @return true为已处理，false为未处理
     */
    @Override
    public boolean handleUIMessage(Message msg) {
        // MSG_HEARTBEAT carries the next delay in arg1; MSG_CACHE_BUF_TIMEOUT carries the device
        // in obj.
        switch (msg.what) {
            case MSG_HEARTBEAT:
                sendHeartbeat(msg.arg1);
                break;
            case MSG_CACHE_BUF_TIMEOUT: {
                Object obj = msg.obj;
                if (!(obj instanceof BluetoothDevice)) return false;
                // Fires when the device reported no free cache and no later cache report cancelled
                // the timer within CACHE_BUF_TIMEOUT.
                failAudioTransfer("MSG_WAIT_CACHE_BUF_INFO_TIMEOUT", (BluetoothDevice) obj, new BaseError(ErrorCode.SUB_ERR_OPERATION_TIMEOUT));
            }
                break;
        }
        // Both handled messages still fall through to the base handler.
        return super.handleUIMessage(msg);
    }

    /**
     * 处理录音任务
     *
     * @param device 目标设备
     * @param mode 翻译模式
     */
    private void processRecordTask(BluetoothDevice device, TranslationMode mode) {
        // Without an AI API the SDK records nothing itself, even when the mode's strategy asks for
        // it.
        if (null == aiTranslationApi) {
            JL_Log.i(tag, "processRecordTask", "No IAITranslationApi. You need to handle it yourself.");
            return;
        }

        // Strategy 0 leaves recording to the caller, 1 starts recording here, and any other value
        // only creates recordOp without starting it.
        int strategy = mode.getRecordingStrategy();
        if (strategy == 0) {
            JL_Log.i(tag, "processRecordTask", "Process recordings yourself.");
            return;
        }
        // Reused while present; its state callback routes recorded audio and stop reasons back
        // into this class.
        if (null == recordOp) {
            recordOp = new RecordOpImpl(rcspOp);
            recordOp.addOnRecordStateCallback(recordStateCallback);
        }

        if (strategy == 1) {
            // The sample rate is passed in kHz by integer division, so 16000 becomes 16 and 22050
            // becomes 22.
            recordOp.startRecord(device, new RecordParam(mode.getAudioType(), mode.getSampleRate()/1000,1),
                    new OnRcspActionCallback<Boolean>() {
                        @Override
                        public void onSuccess(BluetoothDevice device, Boolean result) {
                            // If the cached mode went idle while recording was starting, the
                            // recorder is torn down at once.
                            if (!isDeviceWorking(device)) {
                                stopRecording(device);
                            }
                        }

                        @Override
                        public void onError(BluetoothDevice device, BaseError error) {
                            if (null == error) return;
                            // A start failure is handled like any session error: the owner is
                            // told, local work is reset and the device is asked to go idle.
                            callbackError(device, error.getSubCode(), error.getMessage());
                        }
                    });
        }
    }

    /**
     * 停止录音
     *
     * @param device 目标设备
     */
    private void stopRecording(BluetoothDevice device) {
        JL_Log.d(tag, "stopRecordTask", "device : " + device + ", mRecordOp : " + recordOp);
        // Removing the callback before destroy keeps any state reported during teardown from
        // reaching recordStateCallback.
        if (recordOp != null) {
            recordOp.removeOnRecordStateCallback(recordStateCallback);
            recordOp.destroy();
            recordOp = null;
        }
    }

    /**
     * 获取设备配置
     *
     * @return 设备配置
     */
    private DeviceConfiguration getConfiguration() {
        // Comes from rcspOp's cache and may be null, which every caller here treats as
        // unsupported.
        return rcspOp.getDeviceConfiguration(getDevice());
    }

    /**
     * 查找设备的翻译模式
     *
     * @param device 目标设备
     * @return 翻译模式
     */
    private TranslationMode queryTranslationMode(BluetoothDevice device) {
        DeviceInfo deviceInfo = rcspOp.getDeviceInfo(device);
        // A missing DeviceInfo reads as no mode, which isDeviceWorking treats as idle.
        if (null == deviceInfo) return null;
        return deviceInfo.getTranslationMode();
    }

    /**
     * 检查设备是否在工作
     *
     * @param device 目标设备
     * @return true为设备正在工作，false为设备未工作
     */
    private boolean isDeviceWorking(BluetoothDevice device) {
        TranslationMode mode = queryTranslationMode(device);
        // Null and mode 0 both count as idle.
        return mode != null && mode.getMode() != 0;
    }

    /**
     * 处理空闲模式
     *
     * @param device 目标设备
     */
    private void processIdleMode(BluetoothDevice device) {
        JL_Log.d(tag, "processIdleMode", "device : " + device);
        // Each step checks its own state first, so running this again, as destroy and
        // callbackError can, only repeats the reset.
        stopRecording(device);
        stopAiTranslation();
        resetParam();
    }

    /**
     * 停止AI翻译
     */
    private void stopAiTranslation() {
        JL_Log.d(tag, "stopAiTranslationTask", "aiTranslationApi : " + aiTranslationApi);
        // Only a running engine is stopped, so repeated idle handling does not stop it twice.
        if (null != aiTranslationApi && aiTranslationApi.isWorking()) {
            aiTranslationApi.stopTranslating();
        }
    }

    /**
     * 重置参数
     */
    private void resetParam() {
        JL_Log.d(tag, "resetParam", "");
        // Drops partial incoming audio, pending TTS, the current outgoing transfer without calling
        // its callback, the pending cache timeout and the session owner.
        audioBuffer.reset();
        ttsDataQueue.clear();
        pushDataWrapper.reset();
        removeTimeoutTask(MSG_CACHE_BUF_TIMEOUT);
        translationParam = null;
    }

    /**
     * 处理AI翻译任务
     *
     * @param device 目标设备
     * @param mode 翻译模式
     */
    private void processAiTranslation(BluetoothDevice device, TranslationMode mode) {
        // Without an AI API, translation is left to the caller; recording may still have been
        // started by processRecordTask.
        if (null == aiTranslationApi) {
            JL_Log.i(tag, "processAiTranslationTask", "No IAITranslationApi. You need to handle it yourself.");
            return;
        }
        aiTranslationApi.startTranslating(mode, new AITranslationCallback() {
            @Override
            public void onStart() {
                JL_Log.d(tag, "startTranslating", "onStart");
            }

            @Override
            public void onStop(int code, String message) {
                // Each engine callback first checks the cached mode, so events arriving after the
                // device went idle are ignored.
                if (!isDeviceWorking(device)) return;
                JL_Log.i(tag, "startTranslating", "onStop ---> reason : " + code + ", message : " + message);
                // Code 0 is a normal stop and exits the mode on the device; any other code is
                // reported as an error and ends the session.
                if (code == 0) {
                    doExitMode(device, null);
                } else {
                    callbackError(device, code, message);
                }
            }

            @Override
            public void onTranslateError(long l, int code, String message) {
                if (!isDeviceWorking(device)) return;
                // Per-item translation errors are only logged; the session keeps running.
                JL_Log.w(tag, "startTranslating", "onTranslateError ---> id : " + l + ", code : " + code + ", message : " + message);
            }

            @Override
            public void onTranslateResult(TranslationResult result) {
                if (!isDeviceWorking(device)) return;
                JL_Log.d(tag, "startTranslating", "onTranslateResult ---> " + result);
                // Results without TTS audio are dropped; others are queued and pushNextAudioData
                // starts a write if the transfer slot is free.
                AudioData ttsData = result.getTranslationTTSData();
                if (null != ttsData) {
                    ttsDataQueue.add(ttsData);
                    pushNextAudioData();
                }
            }
        });
    }

    /**
     * 发送心跳包到翻译设备中
     *
     * @param delay 下一次心跳的延时（毫秒）
     */
    private void sendHeartbeat(int delay) {
        // Builds a fixed four-byte payload, the ASCII bytes of "JL" followed by 0xfe and 0x00,
        // sent as a custom command that expects no response.
        ByteArrayOutputStream heartbeatStream = new ByteArrayOutputStream();
        try {
            heartbeatStream.write("JL".getBytes());
            heartbeatStream.write(0xfe);
            heartbeatStream.write(0x00);
        } catch (IOException ignored) {
        }
        rcspOp.sendRcspCommand(getDevice(), CommandBuilder.buildCustomCmdWithoutResponse(heartbeatStream.toByteArray()),
                new BooleanRcspActionCallback(tag, "sendHeartbeatCmd", null));
        // Re-arms itself with the same delay while the device stays in a translation mode.
        scheduleHeartbeat(delay);
    }

    /**
     * 调度下一次心跳包
     */
    private void scheduleHeartbeat(int delay) {
        // Ends the cycle once the cached mode is idle.
        if (!isWorking()) return;
        // Any pending heartbeat is removed first so at most one stays queued.
        cancelHeartbeat();
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HEARTBEAT, delay, 0), delay);
    }

    /**
     * 取消心跳包调度
     */
    private void cancelHeartbeat() {
        removeTimeoutTask(MSG_HEARTBEAT);
    }

    /**
     * 设置设备的翻译模式，发送该命令到设备，等设备给出回复
     *
     * @param device 目标设备
     * @param mode 目标模式
     * @param callback 结果回调
     */
    private void sendTranslationMode(BluetoothDevice device, TranslationMode mode, OnRcspActionCallback<Integer> callback) {
        JL_Log.d(tag, "setMode", "device : " + device + ", " + mode);
        // The same set-mode command carries every mode, including idle (mode 0) for exits.
        rcspOp.sendRcspCommand(device, TranslationModeCmd.buildSetModeCmd(mode), new CustomRcspActionCallback<>(
                tag, "setMode", callback, new IResponseParser<Integer>() {
            @Override
            public int hasResult(BluetoothDevice device, CommandBase command) {
                return 0;
            }

            @Override
            public Integer obtainResult(BluetoothDevice device, CommandBase command) {
                // -1 stands for a failed status, a wrong command type or an unexpected response
                // type; callers treat any non-zero value as failure.
                Integer result = -1;
                if (null != command && command.getStatus() == 0 && command instanceof TranslationModeCmd) {
                    TranslationModeCmd.Response response = ((TranslationModeCmd) command).getResponse();
                    if (!(response instanceof TranslationModeCmd.SetModeResponse)) return result;
                    result = ((TranslationModeCmd.SetModeResponse) response).getResult();
                }
                return result;
            }
        }));
    }

    /**
     * 查询设备的配置
     *
     * @param device 目标设备
     * @param callback 回调接口
     */
    private void readDeviceConfiguration(BluetoothDevice device, OnRcspActionCallback<DeviceConfiguration> callback) {
        // Answers from the status manager's cache when possible, with no command sent.
        DeviceConfiguration config = rcspOp.getStatusManager().getDeviceConfigure(device);
        if (null != config) {
            if (null != callback) {
                callback.onSuccess(device, config);
            }
            return;
        }

        TargetInfoResponse info = rcspOp.getDeviceInfo(device);
        if (null == info) {
            CommonUtil.callbackErrorEvent(tag, "readDeviceConfiguration", callback, device, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        // Devices without the configuration-read function are rejected before a command is built.
        if (!info.getSysExpandFunc().isSupportDevConfigure()) {
            CommonUtil.callbackErrorEvent(tag, "readDeviceConfiguration", callback, device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }

        rcspOp.sendRcspCommand(device, new GetDevConfigureCmd(), new CustomRcspActionCallback<>(
                "readDeviceConfiguration", callback, new IResponseParser<DeviceConfiguration>() {
            @Override
            public int hasResult(BluetoothDevice device, CommandBase command) {
                return 0;
            }

            @Override
            public DeviceConfiguration obtainResult(BluetoothDevice device, CommandBase command) {
                if (null != command && command.getStatus() == 0 && command instanceof GetDevConfigureCmd) {
                    DeviceConfiguration config = ((GetDevConfigureCmd) command).getResponse().getDeviceConfiguration();
                    // Stores the fetched configuration so the next call is answered from the
                    // cache.
                    rcspOp.getStatusManager().updateDeviceConfigure(device, config);
                    return config;
                }
                return null;
            }
        }));
    }

    /**
     * Shared by exitMode, the AI engine's normal stop and the recorder's normal idle state; it
     * refuses with SUB_ERR_OP_FAILED when the cached mode is already idle.
     */
    private void doExitMode(BluetoothDevice device, OnRcspActionCallback<Integer> callback) {
        if (null == device) {
            CommonUtil.callbackErrorEvent(tag, "exitMode", callback, null, new BaseError(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
            return;
        }
        if (!isSupportTranslation()) {
            CommonUtil.callbackErrorEvent(tag, "exitMode", callback, device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION));
            return;
        }
        if (!isDeviceWorking(device)) {
            CommonUtil.callbackErrorEvent(tag, "exitMode", callback, device, new BaseError(ErrorCode.SUB_ERR_OP_FAILED));
            return;
        }
        // Idle is sent through the same set-mode command as any other mode.
        TranslationMode mode = new TranslationMode(0);
        sendTranslationMode(device, mode, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer result) {
                runInMainThread(() -> {
                    if (result == 0) {
                        // handleTranslationMode updates the cache and notifies the session owner
                        // before processIdleMode clears translationParam, so the enterMode caller
                        // sees the idle change.
                        handleTranslationMode(device, mode);
                        if (null != callback) {
                            callback.onSuccess(device, result);
                        }
                    } else {
                        // Routes through this callback's own onError, which also ends the session
                        // through callbackError.
                        onError(device, BaseError.buildResponseBadResult(result, 52));
                    }
                });
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                if (null == error) return;
                if (null != callback) {
                    callback.onError(device, error);
                }
                // A failed exit still tears down local work and reports the error to the session
                // owner or callbackManager.
                callbackError(device, error.getSubCode(), error.getMessage());
            }
        });

    }

    /**
     * 保存与设备相关的翻译模式
     *
     * @param device 目标设备
     * @param mode   设备的翻译模式
     */
    private void updateTranslationMode(BluetoothDevice device, TranslationMode mode) {
        // Updates the base-class work state, passing 4 and whether the mode is non-idle, and the
        // cached DeviceInfo mode first, so isDeviceWorking reflects the new mode before any
        // listener runs.
        setWorkState(device, 4, mode.getMode() != 0);
        DeviceInfo deviceInfo = rcspOp.getDeviceInfo(device);
        if (deviceInfo != null) {
            deviceInfo.setTranslationMode(mode);
        }
        // The enterMode caller gets the event directly; in every other case it goes through
        // callbackManager.
        if(translationParam != null && translationParam.isSameDevice(device)) {
            translationParam.getCallback().onModeChange(device, mode);
        } else {
            callbackManager.onModeChange(device, mode);
        }
    }

    /**
     * 发送队列中的下一份音频数据
     */
    private void pushNextAudioData() {
        // Runs when a TTS result is queued and again after each write ends, success or error, so
        // the queue drains one item at a time and a failed item is dropped.
        int size = ttsDataQueue.size();
        boolean isSending = pushDataWrapper.isSendAudioData();
        JL_Log.d(tag, "executePushTask", "size : " + size + ", isSendAudioData : " + isSending);
        // A busy slot means the current write's callback will call back here when it finishes.
        if (size == 0 || isSending) {
            return;
        }
        // Takes from the head, so the queue is FIFO.
        AudioData audioData = ttsDataQueue.remove(0);
        JL_Log.d(tag, "executePushTask", "audio data source : " + audioData.getSource() + ", audio data crc : " + CommonUtil.formatInt(audioData.getCrc()));
        //发送TTS数据
        writeAudioData(audioData, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                JL_Log.d(tag, "executePushTask", "Audio data sent successfully.\n" + "audio data source : "
                        + audioData.getSource() + ", audio data crc : " + CommonUtil.formatInt(audioData.getCrc()));
                pushNextAudioData();
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                JL_Log.w(tag, "executePushTask", "Failed to send audio data. error : " + error);
                pushNextAudioData();
            }
        });
    }

    /**
     * One push-audio command per packet; BooleanRcspActionCallback reports the outcome to the
     * given callback.
     */
    private void sendAudioData(BluetoothDevice device, AudioData audioData, OnRcspActionCallback<Boolean> callback) {
        rcspOp.sendRcspCommand(device, TranslationModeCmd.buildPushAudioDataCmd(audioData),
                new BooleanRcspActionCallback(tag, "pushAudioData", callback));
    }

    private void checkCacheBufInfo(BluetoothDevice device, int source,
                                   OnRcspActionCallback<CacheBufInfo> callback) {
        // Asks the device how much buffer space it has for the given source; obtainResult returns
        // null on a failed status or unexpected response, which handleCacheBufInfo turns into an
        // error.
        rcspOp.sendRcspCommand(device, TranslationModeCmd.buildCheckCacheInfoCmd(source),
                new CustomRcspActionCallback<>(tag, "checkCacheBufInfo", callback,
                        new IResponseParser<CacheBufInfo>() {
                            @Override
                            public int hasResult(BluetoothDevice device, CommandBase command) {
                                return 0;
                            }

                            @Override
                            public CacheBufInfo obtainResult(BluetoothDevice device, CommandBase command) {
                                CacheBufInfo cacheBufInfo = null;
                                if (null != command && command.getStatus() == 0 && command instanceof TranslationModeCmd) {
                                    TranslationModeCmd.Response response = ((TranslationModeCmd) command).getResponse();
                                    if (!(response instanceof TranslationModeCmd.CheckCacheInfoResponse))
                                        return null;
                                    cacheBufInfo = ((TranslationModeCmd.CheckCacheInfoResponse) response).getCacheBufInfo();
                                }
                                return cacheBufInfo;
                            }
                        }));
    }

    /**
     * 处理设备的翻译模式
     *
     * @param device 目标设备
     * @param mode 目标模式
     */
    private void handleTranslationMode(BluetoothDevice device, TranslationMode mode) {
        // Called for mode changes sent from here and for ones the device sets or notifies; the
        // cache and listeners are updated before any work starts or stops.
        updateTranslationMode(device, mode);
        JL_Log.d(tag, "handleTranslationMode", "device : " + device + ", " + mode);
        // 0 idles, 1 records only, 2 records and translates, and any higher value translates only.
        switch (mode.getMode()) {
            case 0: {
                processIdleMode(device);
                break;
            }
            case 1: {
                processRecordTask(device, mode);
                break;
            }
            case 2: {
                // No break: mode 2 continues into the default case to start AI translation as
                // well.
                processRecordTask(device, mode);
            }
            // fall through: 该模式同时需要AI翻译
            default: {
                processAiTranslation(device, mode);
                break;
            }
        }
    }

    /**
     * 分发音频包数据
     *
     * @param device 目标设备
     * @param audioData 音频包数据
     */
    private void dispatchAudioData(BluetoothDevice device, AudioData audioData) {
        // Listeners get every reassembled frame first.
        if(translationParam != null && translationParam.isSameDevice(device)) {
            translationParam.getCallback().onReceiveAudioData(device, audioData);
        } else {
            callbackManager.onReceiveAudioData(device, audioData);
        }
        TranslationMode mode = getTranslationMode();
        if (mode == null) return;
        // The AI engine gets the frame only in modes above 1 and only while running; in mode 1,
        // for example, audio reaches callbacks but is not translated.
        if (mode.getMode() > 1) {
            if (null != aiTranslationApi && aiTranslationApi.isWorking()) {
                aiTranslationApi.writeAudio(audioData);
            }
        }
    }

    /**
     * 传输音频数据
     *
     * @param device 目标设备
     * @param audioDataList 待发送的音频数据包
     * @param callback 这个操作的回调
     */
    private void pushAudioDataList(BluetoothDevice device, List<AudioData> audioDataList, OnRcspActionCallback<Boolean> callback) {
        // Sends packets one at a time, each after the previous one is acknowledged; an empty list
        // means the batch is done.
        if (audioDataList.isEmpty()) {
            if (null != callback) {
                callback.onSuccess(device, true);
            }
            return;
        }
        // Aborts the batch if the transfer was reset or the device left translation mode in the
        // meantime.
        if (!pushDataWrapper.isSendAudioData() || !isDeviceWorking(device)) {
            JL_Log.d(tag, "pushAudioDataList", "Exit the task of sending audio.");
            audioDataList.clear();
            CommonUtil.callbackErrorEvent(tag, "pushAudioDataList", callback, device, new BaseError(ErrorCode.SUB_ERR_OP_FAILED));
            return;
        }
        AudioData audioData = audioDataList.remove(0);
        sendAudioData(device, audioData, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                pushAudioDataList(device, audioDataList, callback);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                // A packet failure stops the batch; the rest of the list is not sent.
                CommonUtil.callbackErrorEvent(tag, "pushAudioDataList", callback, device, error);
            }
        });
    }

    /**
     * 发送数据失败后的处理
     *
     * @param action 动作
     * @param device 目标设备
     * @param error 错误信息
     */
    private void failAudioTransfer(String action, BluetoothDevice device, BaseError error) {
        // Only acts while a transfer is active, so several failure paths for the same transfer
        // report only once.
        if (!pushDataWrapper.isSendAudioData()) return;
        // The callback is read before reset so it can still be told of the error.
        OnRcspActionCallback<Boolean> callback = pushDataWrapper.getCallback();
        pushDataWrapper.reset();
        CommonUtil.callbackErrorEvent(tag, action, callback, device, error);
    }

    /**
     * 处理缓存信息
     *
     * @param device 目标设备
     * @param info 缓存信息
     */
    private void handleCacheBufInfo(BluetoothDevice device, CacheBufInfo info) {
        // Reached from a checkCacheBufInfo reply or from a device cache notification; ignored if
        // no transfer is active or the device left the mode.
        if (!pushDataWrapper.isSendAudioData() || !isDeviceWorking(device))
            return;
        if (null == info) {
            failAudioTransfer("handleCacheBufInfo", device, new BaseError(ErrorCode.SUB_ERR_RESPONSE_BAD_RESULT));
            return;
        }

        JL_Log.d(tag, "handleCacheBufInfo", "thread : " + Thread.currentThread().getName() + ", " + info);
        int size = info.getLeftSize();
        // Any pending wait is cancelled because fresh cache info has arrived.
        removeTimeoutTask(MSG_CACHE_BUF_TIMEOUT);
        // No free space: wait up to CACHE_BUF_TIMEOUT for the device to report space; if none
        // comes, the timeout message fails the transfer.
        if (0 == size) {
            addTimeoutTask(MSG_CACHE_BUF_TIMEOUT, device, CACHE_BUF_TIMEOUT);
            return;
        }
        AudioData audioData = pushDataWrapper.getAudioData();
        int maxBlockSize = audioData.getBlockMtu();
        int offset = pushDataWrapper.getOffset();
        int dataSize = pushDataWrapper.getDataLen();
        // Sends at most the free space; with 1000 bytes of data, offset 0, 600 bytes free and a
        // block MTU of 256, leftSize is 600.
        int leftSize = Math.min(dataSize - offset, size);
        List<AudioData> audioDataList = new ArrayList<>();
        int count;
        // Ceiling division: 600 over 256 leaves a remainder, so count is 2 + 1 = 3.
        if (leftSize % maxBlockSize == 0) {
            count = leftSize / maxBlockSize;
        } else {
            count = leftSize / maxBlockSize + 1;
        }
        int sendLength = 0;
        while (sendLength < leftSize) {
            int addLength;
            if (leftSize - sendLength > maxBlockSize) {
                addLength = maxBlockSize;
            } else {
                addLength = leftSize - sendLength;
            }
            // Slices the next block, the last one shorter; in the example the blocks are 256, 256
            // and 88 bytes.
            byte[] packet = Arrays.copyOfRange(audioData.getAudioData(), offset + sendLength, offset + sendLength + addLength);
            sendLength += addLength;
            // Counts down so the packets carry 2, 1 and 0, matching receiveAudioPacket, which ends
            // a frame at count 0.
            count -= 1;
            // Each packet carries its own CRC16 with initial value 0, the same check
            // receiveAudioPacket applies to incoming packets.
            AudioData audioPacket = new AudioData(audioData.getSource(), audioData.getType(), count, CryptoUtil.CRC16(packet, (short) 0), packet);
            audioDataList.add(audioPacket);
        }
        // The offset advances before sending, from 0 to 600 in the example; a failed batch ends
        // the transfer instead of retrying from the old offset.
        pushDataWrapper.setOffset(offset + sendLength);

        pushAudioDataList(device, audioDataList, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean message) {
                // After a batch, goes back to query the cache until the offset reaches the data
                // length.
                transferAudioData(device);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                failAudioTransfer("pushAudioDataList", device, error);
            }

        });
    }

    /**
     * 自动发送数据流
     * @param device 目标设备
     */
    private void autoSendData(BluetoothDevice device) {
        // Sends one MTU-sized chunk per call and recurses from the success callback until all
        // bytes are sent; 1000 bytes with an MTU of 256 go out as 256, 256, 256 and 232.
        if(!pushDataWrapper.isSendAudioData() || !isDeviceWorking(device)) return;
        int offset = pushDataWrapper.getOffset();
        int dataLen = pushDataWrapper.getDataLen();
        // When everything is sent, the slot is released before the callback runs, so the callback
        // may start the next write.
        if(offset >= dataLen) {
            OnRcspActionCallback<Boolean> callback = pushDataWrapper.getCallback();
            pushDataWrapper.reset();
            if(null != callback) {
                callback.onSuccess(device, true);
            }
            return;
        }
        AudioData audioData = pushDataWrapper.getAudioData();
        int mtu = audioData.getBlockMtu();
        int sizeToSend = Math.min(dataLen - offset, mtu);
        byte[] data = Arrays.copyOfRange(audioData.getAudioData(), offset, offset + sizeToSend);
        // Chunks here use the constructor without count and CRC, unlike the packets built in
        // handleCacheBufInfo.
        AudioData audioPacket = new AudioData(audioData.getSource(), audioData.getType(), data);
        sendAudioData(device, audioPacket, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice device, Boolean success) {
                // The offset moves only after the device has acknowledged the chunk.
                pushDataWrapper.setOffset(offset + sizeToSend);
                // pushDataWrapper derives a pause from the current time and the bytes just sent;
                // when positive, the current thread sleeps before sending the next chunk.
                long delay = pushDataWrapper.getSendDelay(System.currentTimeMillis(), sizeToSend);
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                autoSendData(device);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                failAudioTransfer("autoSendData", device, error);
            }
        });

    }

    /**
     * 处理音频包数据
     *
     * @param device 目标设备
     * @param audioData 音频包数据
     */
    private void receiveAudioPacket(BluetoothDevice device, AudioData audioData) {
        // Checks each packet's CRC16 with initial value 0 before buffering; a mismatching packet
        // is logged and skipped, while earlier packets stay in audioBuffer.
        short crc = CryptoUtil.CRC16(audioData.getAudioData(), (short) 0);
        short dataCrc = audioData.getCrc();
        if (crc == dataCrc) {
            try {
                audioBuffer.write(audioData.getAudioData());
                int count = audioData.getCount();
                // Count 0 marks the last packet of a frame: the buffer becomes one AudioData, is
                // reset for the next frame and is dispatched.
                if (count == 0) {
                    byte[] data = audioBuffer.toByteArray();
                    audioBuffer.reset();
                    dispatchAudioData(device, new AudioData(audioData.getSource(), audioData.getType(), data));
                }
            } catch (IOException e) {
                JL_Log.w(tag, "OP_PUSH_AUDIO_DATA", "failed to write data. " + e.getMessage());
            }
        } else {
            JL_Log.w(tag, "OP_PUSH_AUDIO_DATA", CommonUtil.formatString("Data CRC check error. device give crc : %s, sdk calc crc : %s.", CommonUtil.formatInt(dataCrc), CommonUtil.formatInt(crc)));
        }
    }

    /**
     * 回调一个错误事件
     *
     * @param device 目标设备
     * @param code   错误代码
     * @param message   错误信息
     */
    private void callbackError(BluetoothDevice device, int code, String message) {
        // Reports to the session owner if there is one, otherwise broadcasts, then tears down
        // local work, which also clears translationParam.
        JL_Log.w(tag, "callbackError", "device : " + device + ", code : " + CommonUtil.formatInt(code) + ", " + message);
        if(translationParam != null && translationParam.isSameDevice(device)) {
            translationParam.getCallback().onError(device, code, message);
        } else {
            callbackManager.onError(device, code, message);
        }
        processIdleMode(device);
        // If the cached mode is still non-idle, asks the device to go idle; a rejection or failure
        // here is only logged.
        if (isDeviceWorking(device)) {
            TranslationMode idleMode = new TranslationMode(0);
            sendTranslationMode(device, idleMode, new OnRcspActionCallback<Integer>() {
                @Override
                public void onSuccess(BluetoothDevice device, Integer result) {
                    if (result == 0) {
                        // If the device accepts, handleTranslationMode runs again for idle, and it
                        // now notifies callbackManager because the session is gone.
                        runInMainThread(() -> handleTranslationMode(device, idleMode));
                    } else {
                        JL_Log.w(tag, "callbackError", "exit mode result : " + result);
                    }
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    JL_Log.w(tag, "callbackError", "exit mode error : " + error);
                }
            });
        }
    }

    /**
     * 回调一个错误事件
     *
     * @param callback 回调接口
     * @param device   目标设备
     * @param code     错误代码
     */
    private void postErrorEvent(TranslationCallback callback, BluetoothDevice device, int code) {
        // Uses ErrorCode's default text for the code.
        postErrorEvent(callback, device, code, ErrorCode.code2Msg(code));
    }

    /**
     * 回调一个错误事件
     *
     * @param callback 回调接口
     * @param device   目标设备
     * @param code     错误代码
     * @param message   错误信息
     */
    private void postErrorEvent(TranslationCallback callback, BluetoothDevice device, int code, String message) {
        // A null callback drops the error without logging.
        if (callback == null) return;
        JL_Log.w(tag, "postErrorEvent", "device : " + device + ", code : " + CommonUtil.formatInt(code) + ", message : " + message);
        callback.onError(device, code, message);
    }

    /**
     * Bridges recorder events: state 0 ends recording and state 2 delivers a voice block; other
     * states are ignored.
     */
    private final OnRecordStateCallback recordStateCallback = (device, recordState) -> {
        int state = recordState.getState();
        switch (state) {
            case 0: {
                int reason = recordState.getReason();
                JL_Log.d(tag, "RECORD_STATE_IDLE", "reason : " + reason);
                // Reason 0 is a normal end and exits the mode; any other reason becomes an error
                // built with 5 and ends the session.
                if (reason == 0) {
                    doExitMode(device, null);
                } else {
                    BaseError error = BaseError.buildResponseBadResult(reason, 5);
                    callbackError(device, error.getSubCode(), error.getMessage());
                }
                break;
            }
            case 2: {
                RecordParam param = recordState.getRecordParam();
                byte[] data = recordState.getVoiceDataBlock();
                // Recorded blocks are wrapped with source 1 and dispatched the same way as
                // reassembled device audio.
                dispatchAudioData(device, new AudioData(1, param.getVoiceType(), data));
                break;
            }
        }
    };

    /**
     * Receives connection changes and every incoming RCSP command; only commands with id 52 are
     * handled.
     */
    private final OnRcspCallback rcspCallback = new OnRcspCallback() {

        @Override
        public void onConnectStateChange(BluetoothDevice device, int state) {
            JL_Log.d(tag, "onConnectStateChange", "device : " + device + ", " + BluetoothUtil.printConnectionState(state));
            // Any state other than 1 ends an active session for that device with a disconnect
            // error.
            if (state != 1) {
                if(translationParam != null && translationParam.isSameDevice(device)) {
                    JL_Log.i(tag, "onConnectStateChange", "It is translating. callbackError --> " + translationParam);
                    callbackError(device, ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT, ErrorCode.code2Msg(ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT));
                }
            }
        }

        @Override
        public void onRcspInit(BluetoothDevice device, int code) {

        }

        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase command) {
            if(device == null || command == null) {
                return;
            }
            if(52 != command.getId()) {
                return;
            }
            // An id of 52 is taken to mean a TranslationModeCmd; the param's op selects the
            // sub-command.
            TranslationModeCmd cmd = (TranslationModeCmd) command;
            TranslationModeCmd.Param param = cmd.getParam();
            if(null == param) return;

            switch(param.getOp()) {
                case 0: {
                    // Op 0 is answered with status 1 and no parameter.
                    cmd.setStatus(1);
                    cmd.setParam(null);
                    rcspOp.sendRcspResponse(device, cmd);
                    break;
                }
                case 1: {
                    // Op 1: the device sets a mode; the reply, status 0 with a one-byte zero
                    // result, goes out before the mode is applied.
                    TranslationModeCmd.SetModeParam setModeParam = (TranslationModeCmd.SetModeParam) param;
                    //给设备响应
                    cmd.setStatus(0);
                    //发送结果到设备
                    cmd.setParam(new TranslationModeCmd.Param(1, new byte[]{0}));
                    rcspOp.sendRcspResponse(device, cmd);
                    TranslationMode mode = setModeParam.getMode();
                    if(null == mode) return;
                    // Applied on the main thread, like mode changes started from here.
                    runInMainThread(()-> handleTranslationMode(device, mode));
                    break;
                }
                case 2: {
                    // Op 2 is a notification: no reply is sent and the mode is applied.
                    TranslationModeCmd.NotifyModeParam notifyModeParam = (TranslationModeCmd.NotifyModeParam) param;
                    TranslationMode mode = notifyModeParam.getMode();
                    if(null == mode) return;
                    runInMainThread(()-> handleTranslationMode(device, mode));
                    break;
                }
                case 3: {
                    TranslationModeCmd.PushAudioDataParam dataParam = (TranslationModeCmd.PushAudioDataParam) param;
                    AudioData audioData = dataParam.getAudioData();
                    if(audioData == null) return;
                    // Op 3 carries one packet of device audio to be reassembled.
                    receiveAudioPacket(device, audioData);
                    break;
                }
                case 5: {
                    TranslationModeCmd.NotifyCacheInfoParam notifyCacheInfoParam =
                            (TranslationModeCmd.NotifyCacheInfoParam) param;
                    CacheBufInfo cacheBufInfo = notifyCacheInfoParam.getCacheBufInfo();
                    if(cacheBufInfo == null) return;
                    JL_Log.d(tag, "handleCacheBufInfo by device", cacheBufInfo.toString());
                    // Op 5 is a cache report sent by the device itself; it can resume a transfer
                    // that is waiting on the cache timeout.
                    handleCacheBufInfo(device, cacheBufInfo);
                    break;
                }
            }
        }
    };

    /**
     * 回调帮助类
     */
    public static class CallbackManager extends CbBasicHelper<TranslationCallback> implements TranslationCallback {

        /**
         * 构造函数
         *
         * @param uiHandler ui handler
         */
        public CallbackManager(Handler uiHandler) {
            // Events are posted through CbBasicHelper, which is built on the UI handler.
            super(uiHandler);
        }

        @Override
        public void onError(BluetoothDevice device, int code, String message) {
            // Each of these overrides forwards its event to every registered callback through
            // postCbEvent.
            postCbEvent(callback -> callback.onError(device, code, message));
        }

        @Override
        public void onModeChange(BluetoothDevice device, TranslationMode mode) {
            postCbEvent(callback -> callback.onModeChange(device, mode));
        }

        @Override
        public void onReceiveAudioData(BluetoothDevice device, AudioData audioData) {
            postCbEvent(callback -> callback.onReceiveAudioData(device, audioData));
        }
    }

    private void transferAudioData(BluetoothDevice device) {
        // One round of the flow-controlled path: finish if all bytes are sent, otherwise ask the
        // device for its free space and let handleCacheBufInfo send that much.
        if(!pushDataWrapper.isSendAudioData() || !isDeviceWorking(device)) return;
        int offset = pushDataWrapper.getOffset();
        int dataSize = pushDataWrapper.getDataLen();
        OnRcspActionCallback<Boolean> callback = pushDataWrapper.getCallback();
        /*=====判断是否发送完数据=======*/
        if (offset >= dataSize) {
            pushDataWrapper.reset();
            if (null != callback) {
                callback.onSuccess(device, true);
            }
            return;
        }
        /*=====查询设备的缓存信息，并且缓存后，开始传输数据=======*/
        checkCacheBufInfo(device, pushDataWrapper.getAudioData().getSource(), new OnRcspActionCallback<CacheBufInfo>() {
            @Override
            public void onSuccess(BluetoothDevice device, CacheBufInfo cache) {
                handleCacheBufInfo(device, cache);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                failAudioTransfer("transferAudioData", device, error);
            }
        });
    }

    /**
     * Milliseconds to wait for the device to report free cache space after it reported none.
     */
    public static final long CACHE_BUF_TIMEOUT = 20000L;

    /**
     * Handler message ids used with uiHandler, addTimeoutTask and removeTimeoutTask.
     */
    public static final int MSG_CACHE_BUF_TIMEOUT = 26183;
    public static final int MSG_HEARTBEAT = 26184;
}
