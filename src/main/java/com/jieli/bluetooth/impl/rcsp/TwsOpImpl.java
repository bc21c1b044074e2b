/*
 * Sends RCSP commands that read and change a TWS device's settings (its ADV info: name, keys,
 * LEDs, connection time and other values), voice modes, noise features and double-connection
 * state, and it handles two kinds of command that the device pushes. The constructor registers
 * rcspCallback and rcspEventListener, and destroy removes them. Incoming commands go to
 * handleTwsCommand, which updates the cached ADV info in statusManager and fans events out through
 * twsEventListenerHelper. Changes made through ModifySettingsCallback re-read all settings when
 * the device reports result 0. An adaptive ANC run is tracked per device address in
 * adaptiveANCStates. An entry is added by startAdaptiveANC and removed by finishAdaptiveANC or by
 * a disconnect.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.double_connect.QueryPhoneBtInfoCmd;
import com.jieli.bluetooth.bean.command.tws.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.command.tws.SetADVInfoCmd;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DeviceBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DoubleConnectionState;
import com.jieli.bluetooth.bean.device.voice.AdaptiveData;
import com.jieli.bluetooth.bean.device.voice.SceneDenoising;
import com.jieli.bluetooth.bean.device.voice.SmartNoPick;
import com.jieli.bluetooth.bean.device.voice.VocalBooster;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.device.voice.WindNoiseDetection;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SetADVResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.rcsp.ITwsOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnAdaptiveANCListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTwsEventListener;
import com.jieli.bluetooth.tool.callback.TwsEventListenerHelper;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.bluetooth.utils.TwsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TWS 操作的具体实现类
 *
 */
class TwsOpImpl extends LightControlImpl implements ITwsOp {

    /**
     * Keyed by BluetoothDevice.getAddress(). An entry exists only while an adaptive ANC run is
     * pending for that device. The entry is put by startAdaptiveANC and removed by
     * finishAdaptiveANC, by a state change other than 1 in rcspCallback, or by destroy.
     */
    public final Map<String, AdaptiveANCState> adaptiveANCStates = new HashMap<>();
    /**
     * Registered in the constructor and unregistered in destroy. It ties connection changes and
     * incoming commands to the adaptive ANC map and to handleTwsCommand.
     */
    public final OnRcspCallback rcspCallback = new OnRcspCallback() {

        @Override
        public void onConnectStateChange(BluetoothDevice device, int status) {
            // Any status other than 1 drops the device's adaptive ANC entry without calling the
            // listener's onFinish, so a run cut off this way reports no end.
            if (status != 1 && device != null) {
                adaptiveANCStates.remove(device.getAddress());
            }
        }

        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase command) {
            // Every incoming command is forwarded, and handleTwsCommand ignores ids other than 194
            // and 196.
            handleTwsCommand(device, command);
        }
    };

    /**
     * Ends an adaptive ANC run when the device reports the outcome as a voice function change.
     */
    public final OnRcspEventListener rcspEventListener = new OnRcspEventListener() {
        @Override
        public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
            // A voice function of type 1 is cast to AdaptiveData, so the cast depends on type 1
            // always arriving as that class.
            if (voiceFunc != null && voiceFunc.getType() == 1) {
                AdaptiveANCState adaptiveANCState = getAdaptiveANCState(device);
                AdaptiveData data = (AdaptiveData) voiceFunc;
                // Only an active run is finished, with the code carried in the report. A type 1
                // report with no pending run, for example after getAdaptiveANCData, changes
                // nothing here.
                if (adaptiveANCState != null && adaptiveANCState.getState() == AdaptiveANCState.STATE_ACTIVE) {
                    finishAdaptiveANC(device, data.getCode());
                }
            }
        }
    };


    /**
     * Holds the OnTwsEventListener instances added through addOnTwsEventListener and delivers the
     * settings, broadcast, TWS status and request-op events raised in this class.
     */
    public final TwsEventListenerHelper twsEventListenerHelper = new TwsEventListenerHelper();

    /**
     * Both listeners are registered here and stay registered until destroy, so each instance must
     * be destroyed to stop receiving device events.
     */
    public TwsOpImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
        registerOnRcspCallback(rcspCallback);
        registerOnRcspEventListener(rcspEventListener);
    }

    @Override
    public void addOnTwsEventListener(OnTwsEventListener listener) {
        twsEventListenerHelper.addCallback(listener);
    }

    @Override
    public void configDeviceName(BluetoothDevice device, String name, OnRcspActionCallback<Integer> callback) {
        // A null or empty name is rejected before any command is sent. The callback is optional,
        // so a null callback means the error is dropped.
        if (TextUtils.isEmpty(name)) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "Device name cannot be empty."));
            }
            return;
        }
        // The name goes out as settings type 1, using the bytes of String.getBytes() in the
        // platform default charset. ModifySettingsCallback refreshes all settings when the result
        // is 0.
        modifyDeviceSettingsInfo(device, 1,
                name.getBytes(), new ModifySettingsCallback(callback));
    }

    @Override
    public void configKeySettings(BluetoothDevice device, List<ADVInfoResponse.KeySettings> keySettings, OnRcspActionCallback<Integer> callback) {
        if (null == keySettings || keySettings.isEmpty()) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "List of key settings cannot be empty."));
            }
            return;
        }
        // The toData() bytes of each entry are joined in list order into one payload under
        // settings type 2. For example, two entries of 4 bytes each give an 8-byte value.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (ADVInfoResponse.KeySettings keySetting : keySettings) {
            // OutputStream.write(byte[]) declares IOException, so it must be caught. A
            // ByteArrayOutputStream writes into memory.
            try {
                output.write(keySetting.toData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        modifyDeviceSettingsInfo(device, 2,
                output.toByteArray(), new ModifySettingsCallback(callback));
    }

    @Override
    public void configLedSettings(BluetoothDevice device, List<ADVInfoResponse.LedSettings> ledSettings, OnRcspActionCallback<Integer> callback) {
        if (null == ledSettings || ledSettings.isEmpty()) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "List of led settings cannot be empty."));
            }
            return;
        }
        // Same joining as for keys: each LED entry's bytes are appended in list order and sent as
        // one value under settings type 3.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (ADVInfoResponse.LedSettings ledSetting : ledSettings) {
            try {
                output.write(ledSetting.toData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        modifyDeviceSettingsInfo(device, 3,
                output.toByteArray(), new ModifySettingsCallback(callback));
    }

    @Override
    public void controlAdvBroadcast(BluetoothDevice device, boolean enable, OnRcspActionCallback<Boolean> callback) {
        // One BooleanRcspActionCallback serves both branches, so the caller gets the same Boolean
        // outcome whether enabling or stopping ADV notifications.
        BooleanRcspActionCallback actionCallback = new BooleanRcspActionCallback("controlAdvBroadcast", callback);
        if (enable) {
            sendRcspCommand(device, CommandBuilder.buildSetDeviceNotifyADVInfoCmd(1),
                    actionCallback);
        } else {
            sendRcspCommand(device, CommandBuilder.buildStopDeviceNotifyADVInfoCmd(),
                    actionCallback);
        }
    }

    @Override
    public void destroy() {
        // Pending adaptive ANC entries are cleared without onFinish. The helper is released and
        // both listeners are unregistered before the parent class tears down.
        adaptiveANCStates.clear();
        twsEventListenerHelper.release();
        unregisterOnRcspCallback(rcspCallback);
        unregisterOnRcspEventListener(rcspEventListener);
        super.destroy();
    }

    @Override
    public ADVInfoResponse getADVInfo(BluetoothDevice device) {
        // A null device gives null. Otherwise this reads the cache, which is filled by
        // getDeviceSettingsInfo with mask -1 or by a 194 broadcast, so it can be null before
        // either has happened.
        if (null == device) return null;
        return statusManager.getAdvInfo(device);
    }

    @Override
    public void getAdaptiveANCData(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // The support check reads the cached TargetInfoResponse, so before device info has been
        // fetched it fails with SUB_ERR_UNSUPPORTED_FUNCTION.
        if (!isSupportAdaptiveANC(device)) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION, "Unsupported function."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildGetAdaptiveDataCmd(), new BooleanRcspActionCallback("getAdaptiveANCData", callback));
    }

    /**
     * Mask -1 asks for every setting. The parser in getDeviceSettingsInfo caches the result only
     * for this mask.
     */
    public void getAllDeviceSettingsInfo(BluetoothDevice device, OnRcspActionCallback<ADVInfoResponse> callback) {
        getDeviceSettingsInfo(device, -1, callback);
    }

    @Override
    public void getAllVoiceModes(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetAllVoiceModes(), new BooleanRcspActionCallback("getAllVoiceModes", callback));
    }

    @Override
    public void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetCurrentVoiceMode(), new BooleanRcspActionCallback("getCurrentVoiceMode", callback));
    }

    @Override
    public void getDeviceSettingsInfo(BluetoothDevice device, int infoType, OnRcspActionCallback<ADVInfoResponse> callback) {
        // The parser runs on the device's reply. It reads the mask back from the command's own
        // parameter, not from the infoType argument, and uses 0 when the parameter is null.
        sendRcspCommand(device, CommandBuilder.buildGetADVInfoCmd(infoType),
                new CustomRcspActionCallback<>("getDeviceSettingsInfo", callback, new CommonResponseParser<ADVInfoResponse>() {
                    @Override
                    public ADVInfoResponse obtainResult(BluetoothDevice device, CommandBase cmd) {
                        GetADVInfoCmd getADVInfoCmd = (GetADVInfoCmd) cmd;
                        ADVInfoResponse response = getADVInfoCmd.getResponse();
                        int infoType = (getADVInfoCmd.getParam()) == null ?
                                0 : getADVInfoCmd.getParam().getMask();
                        // Listeners get every reply, whatever the mask, before any cache update.
                        twsEventListenerHelper.onDeviceSettingsInfo(device, infoType, response);
                        // -1 means all settings were requested: refresh the cached info
                        if (infoType == -1) {
                            // With mask -1 the full reply replaces the cached ADV info, and its
                            // vid, pid and uid are copied into the cached TargetInfoResponse. For
                            // example, getAllDeviceSettingsInfo sends -1 and reaches this branch.
                            statusManager.updateDeviceAdvInfo(device, response);
                            TargetInfoResponse targetInfoResponse = getDeviceInfo(device);
                            // When no target info is cached yet, only the ADV info is stored, and
                            // the vid, pid and uid are not kept elsewhere.
                            if (null != targetInfoResponse) {
                                targetInfoResponse.setVid(response.getVid())
                                        .setPid(response.getPid())
                                        .setUid(response.getUid());
                                statusManager.updateDeviceTargetInfo(device, targetInfoResponse);
                            }
                        }
                        return response;
                    }
                }));
    }

    @Override
    public void getSceneDenoising(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetSceneDenoisingCmd(), new BooleanRcspActionCallback("getSceneDenoising", callback));
    }

    @Override
    public void getSmartNoPick(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetSmartNoPickCmd(), new BooleanRcspActionCallback("getSmartNoPick", callback));
    }

    @Override
    public void getVocalBooster(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetVocalBoosterCmd(), new BooleanRcspActionCallback("getVocalBooster", callback));
    }

    @Override
    public void getWindNoiseDetection(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetWindNoiseDetectionCmd(), new BooleanRcspActionCallback("getWindNoiseDetection", callback));
    }

    @Override
    public boolean isSupportAdaptiveANC(BluetoothDevice device) {
        // Each isSupport method reads the cached TargetInfoResponse and returns false while none
        // is cached, so support checks depend on device info having been fetched first.
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportAdaptiveANC();
    }

    @Override
    public boolean isSupportDoubleConnection(BluetoothDevice device) {
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportDoubleConnection();
    }

    @Override
    public boolean isSupportSceneDenoising(BluetoothDevice device) {
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportSceneDenoising();
    }

    @Override
    public boolean isSupportSmartNoPick(BluetoothDevice device) {
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportSmartNoPick();
    }

    @Override
    public boolean isSupportVocalBooster(BluetoothDevice device) {
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportVocalBooster();
    }

    @Override
    public boolean isSupportWindNoiseDetection(BluetoothDevice device) {
        TargetInfoResponse response = getDeviceInfo(device);
        return null != response && response.isSupportWindNoiseDetection();
    }

    @Override
    public void modifyDeviceSettingsInfo(BluetoothDevice device, int infoType, byte[] data, OnRcspActionCallback<Integer> callback) {
        // The payload is wrapped by ParseDataUtil.packLTVPacket with infoType as its type. For
        // example, updateFunctionValue with type t and value v sends a one-byte value tagged t.
        // The device's result code is returned.
        sendRcspCommand(device, CommandBuilder.buildSetADVInfoCmd(ParseDataUtil.packLTVPacket(infoType, data)),
                new CustomRcspActionCallback<>("modifyDeviceSettingsInfo", callback, new CommonResponseParser<Integer>() {
                    @Override
                    public Integer obtainResult(BluetoothDevice device, CommandBase cmd) {
                        SetADVInfoCmd setADVInfoCmd = ((SetADVInfoCmd) cmd);
                        SetADVResponse r = setADVInfoCmd.getResponse();
                        // With no response object the result is null. ModifySettingsCallback turns
                        // that null into 0.
                        return (r == null) ? null : r.getResult();
                    }
                }));
    }

    @Override
    public void queryConnectedPhoneBtInfo(BluetoothDevice device, DeviceBtInfo deviceBtInfo, OnRcspActionCallback<ConnectedBtInfo> callback) {
        sendRcspCommand(device, CommandBuilder.buildQueryConnectedPhoneBtInfoCmd(deviceBtInfo),
                new CustomRcspActionCallback<>("queryConnectedPhoneBtInfo", callback, new CommonResponseParser<ConnectedBtInfo>() {
                    @Override
                    public ConnectedBtInfo obtainResult(BluetoothDevice device, CommandBase cmd) {
                        ConnectedBtInfo result = null;
                        if (null != cmd) {
                            // A result is produced only when the reply has status 0 and id 49. Any
                            // other reply gives null.
                            if (cmd.getStatus() == 0 && cmd.getId() == 49) {
                                QueryPhoneBtInfoCmd.Response response = ((QueryPhoneBtInfoCmd) cmd).getResponse();
                                if (null == response) return null;
                                result = response.getConnectedBtInfo();
                            }
                        }
                        return result;
                    }
                }));
    }

    @Override
    public void queryDoubleConnectionState(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Both masks are passed as given to the parent's getDevSysInfo, and the callback gets only
        // a Boolean outcome.
        getDevSysInfo(device, 0xFFFFFFFF, 0x08000000, callback);
    }

    @Override
    public void removeOnTwsEventListener(OnTwsEventListener listener) {
        twsEventListenerHelper.removeCallback(listener);
    }

    @Override
    public void setAdaptiveANCData(BluetoothDevice device, AdaptiveData data, OnRcspActionCallback<Boolean> callback) {
        // The null check comes before the support check, so null data reports SUB_ERR_PARAMETER
        // even on a device without adaptive ANC.
        if (null == data) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "AdaptiveData is null."));
            }
            return;
        }
        if (!isSupportAdaptiveANC(device)) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION, "Unsupported function."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetAdaptiveDataCmd(data), new BooleanRcspActionCallback("setAdaptiveANCData", callback));
    }

    @Override
    public void setCurrentVoiceMode(BluetoothDevice device, VoiceMode model, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildSetCurrentVoiceMode(model), new BooleanRcspActionCallback("setCurrentVoiceMode", callback));
    }

    @Override
    public void setDoubleConnectionState(BluetoothDevice device, DoubleConnectionState state, OnRcspActionCallback<Boolean> callback) {
        if (null == state) return;
        // The state is written as a single attribute of type 0x1b whose data is state.toData(),
        // through the parent's setDevSysInfo with mask 0xFFFFFFFF.
        List<AttrBean> attrs = new ArrayList<>();
        AttrBean attr = new AttrBean();
        attr.setType((byte) 0x1b);
        attr.setAttrData(state.toData());
        attrs.add(attr);
        setDevSysInfo(device, 0xFFFFFFFF, attrs, callback);
    }

    @Override
    public void setSceneDenoising(BluetoothDevice device, SceneDenoising denoising, OnRcspActionCallback<Boolean> callback) {
        if (null == denoising) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "SceneDenoising is null."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetSceneDenoisingCmd(denoising), new BooleanRcspActionCallback("setSceneDenoising", callback));
    }

    @Override
    public void setSmartNoPickParam(BluetoothDevice device, SmartNoPick param, OnRcspActionCallback<Boolean> callback) {
        if (null == param) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "SmartNoPick is null."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetSmartNoPickCmd(param), new BooleanRcspActionCallback("setSmartNoPickParam", callback));
    }

    @Override
    public void setVocalBooster(BluetoothDevice device, VocalBooster data, OnRcspActionCallback<Boolean> callback) {
        if (null == data) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "VocalBooster is null."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetVocalBoosterCmd(data), new BooleanRcspActionCallback("setVocalBooster", callback));
    }

    @Override
    public void setWindNoiseDetection(BluetoothDevice device, WindNoiseDetection param, OnRcspActionCallback<Boolean> callback) {
        if (null == param) {
            if (null != callback) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "WindNoiseDetection is null."));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetWindNoiseDetectionCmd(param), new BooleanRcspActionCallback("setWindNoiseDetection", callback));
    }

    @Override
    public void startAdaptiveANC(BluetoothDevice device, OnAdaptiveANCListener listener) {
        // Failures here are reported through listener.onFinish with an error code, since this
        // method takes no action callback.
        if (null == device) {
            if (null != listener) {
                listener.onFinish(ErrorCode.SUB_ERR_PARAMETER);
            }
            return;
        }
        if (!isSupportAdaptiveANC(device)) {
            if (null != listener) {
                listener.onFinish(ErrorCode.SUB_ERR_UNSUPPORTED_FUNCTION);
            }
            return;
        }
        AdaptiveANCState adaptiveANCState = getAdaptiveANCState(device);

        // Entries created below are set active before they are stored, so any existing entry
        // blocks a second start with SUB_ERR_OP_FAILED until that run finishes.
        if (adaptiveANCState != null && adaptiveANCState.getState() != AdaptiveANCState.STATE_IDLE) {
            JL_Log.i(tag, "startAdaptiveANC", "Adaptive ANC is in progress.");
            if (null != listener) {
                listener.onFinish(ErrorCode.SUB_ERR_OP_FAILED);
            }
            return;
        }
        // The request turns adaptive ANC on with state 1, which starts the run.
        AdaptiveData adaptiveData = new AdaptiveData();
        adaptiveData.setOn(true);
        adaptiveData.setState(1);
        AdaptiveANCState newState = new AdaptiveANCState(listener);
        newState.setState(AdaptiveANCState.STATE_ACTIVE);
        // The entry is stored before the command is sent, so a voice function report or an error
        // arriving during the send finds an active run.
        adaptiveANCStates.put(device.getAddress(), newState);
        setAdaptiveANCData(device, adaptiveData, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onError(BluetoothDevice device1, BaseError error) {
                // A send failure ends the run with the error's sub code: the listener gets
                // onFinish and the entry is removed.
                finishAdaptiveANC(device1, error.getSubCode());
            }

            @Override
            public void onSuccess(BluetoothDevice device1, Boolean message) {
                // The entry is looked up again because the run may already have ended, for example
                // through a disconnect. In that case onStart is not called.
                AdaptiveANCState state = getAdaptiveANCState(device1);
                if (state != null && state.getListener() != null) {
                    state.getListener().onStart();
                }
            }
        });
    }

    @Override
    public void updateConnectedTime(BluetoothDevice device, int second, OnRcspActionCallback<Integer> callback) {
        // Settings type 7 carries the seconds converted by CHexConver.intToBigBytes. The callback
        // is passed unwrapped, so no settings refresh follows and a null result stays null.
        modifyDeviceSettingsInfo(device, 7, CHexConver.intToBigBytes(second), callback);
    }

    @Override
    public void updateFunctionValue(BluetoothDevice device, int infoType, byte value, OnRcspActionCallback<Integer> callback) {
        // The single byte is sent under a caller-chosen type. The wrapper turns a null result into
        // 0 and re-reads all settings on 0.
        modifyDeviceSettingsInfo(device, infoType, new byte[]{value}, new ModifySettingsCallback(callback));
    }

    public final void handleTwsCommand(BluetoothDevice device, CommandBase command) {
        // A null device or command is ignored, so no response is sent for it.
        if (device == null || command == null) return;
        switch (command.getId()) {
            case 194:
                // Id 194 is cast to NotifyAdvInfoCmd. Without a parameter nothing is cached and no
                // event is raised.
                NotifyAdvInfoParam advInfoParam = ((NotifyAdvInfoCmd) command).getParam();
                if (null != advInfoParam) {
                    // Listeners get the broadcast message before the cache is touched.
                    DevBroadcastMsg newBroadcastMsg = TwsUtil.convertBroadcastFromAdvInfo(advInfoParam);
                    twsEventListenerHelper.onDeviceBroadcast(device, newBroadcastMsg);

                    ADVInfoResponse newAdvInfo = TwsUtil.convertADVInfoFromBroadcast(advInfoParam);
                    ADVInfoResponse cacheAdvInfo = statusManager.getAdvInfo(device);
                    // TWS counts as connected only when both the left and the right quantity are
                    // above 0. For example, left 80 and right 0 gives false.
                    boolean isTwsConnected = newAdvInfo.getLeftDeviceQuantity() > 0 && newAdvInfo.getRightDeviceQuantity() > 0;

                    // The first broadcast for a device is stored as is and always raises a status
                    // event, even when not connected.
                    if (null == cacheAdvInfo) {
                        statusManager.updateDeviceAdvInfo(device, newAdvInfo);
                        twsEventListenerHelper.onTwsStatusChange(device, isTwsConnected);
                    } else {
                        boolean cacheTwsConnected = cacheAdvInfo.getLeftDeviceQuantity() > 0 && cacheAdvInfo.getRightDeviceQuantity() > 0;
                        // A broadcast that differs from the cache is merged into it with
                        // TwsUtil.mergeADVInfo rather than replacing it.
                        if (!TwsUtil.equalsADVInfo(cacheAdvInfo, newAdvInfo)) {
                            ADVInfoResponse tempAdv = TwsUtil.mergeADVInfo(cacheAdvInfo, newAdvInfo);
                            statusManager.updateDeviceAdvInfo(device, tempAdv);
                        }
                        JL_Log.d(tag, "handleTwsCmd", "isTwsConnected : " + isTwsConnected + ", cacheTwsConnected : " + cacheTwsConnected);
                        // Later broadcasts raise a status event only on change. For example, a
                        // cache of left 50 and right 60 (true) followed by right 0 (false) reports
                        // false once.
                        if (cacheTwsConnected != isTwsConnected) {
                            twsEventListenerHelper.onTwsStatusChange(device, isTwsConnected);
                        }
                    }
                    // Each broadcast also refreshes the stored history record with vid, uid and
                    // pid, then with version and device type.
                    deviceAddrManager.updateHistoryBtDeviceInfo(device, advInfoParam.getVid(), advInfoParam.getUid(), advInfoParam.getPid());
                    deviceAddrManager.updateHistoryBtDeviceInfo(device, advInfoParam.getVersion(), advInfoParam.getDeviceType());
                }
                break;
            case 196:
                // Id 196 is cast to RequestAdvOpCmd. Listeners get the requested op, and then the
                // same command object is sent back as the reply.
                RequestAdvOpCmd advOpCmd = (RequestAdvOpCmd) command;
                RequestAdvOpParam opParam = advOpCmd.getParam();
                if (null != opParam) {
                    twsEventListenerHelper.onDeviceRequestOp(device, opParam.getOp());
                    // The op has to be read before the parameter is cleared, because the reply
                    // reuses this object and carries status 0 with no parameter.
                    advOpCmd.setStatus(0);
                    advOpCmd.setParam(null);
                    sendCommandResponse(device, advOpCmd, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null device gives null. Otherwise the lookup is by address, so the same physical device
     * always maps to one entry.
     */
    public final AdaptiveANCState getAdaptiveANCState(BluetoothDevice device) {
        if (null == device) return null;
        return adaptiveANCStates.get(device.getAddress());
    }

    public final void finishAdaptiveANC(BluetoothDevice device, int code) {
        // With no pending run, for example a null device or an entry already removed, this does
        // nothing, so a run is never finished twice.
        AdaptiveANCState state = getAdaptiveANCState(device);
        if (state != null) {
            if (state.getListener() != null) {
                // The listener gets the code before the entry is removed, so during onFinish
                // getAdaptiveANCState still returns this run.
                state.getListener().onFinish(code);
            }
            adaptiveANCStates.remove(device.getAddress());
        }
    }

    /**
     * Per-device record of one adaptive ANC run: the listener to notify and a state that
     * startAdaptiveANC sets to STATE_ACTIVE.
     */
    public static class AdaptiveANCState {
        public static final int STATE_IDLE = 0; // Idle
        public static final int STATE_ACTIVE = 1; // Active

        /**
         * Starts at STATE_IDLE (0) until setState is called.
         */
        public int state;
        public final OnAdaptiveANCListener listener;

        public AdaptiveANCState(OnAdaptiveANCListener listener) {
            this.listener = listener;
        }

        public OnAdaptiveANCListener getListener() {
            return listener;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return "AdaptiveANCState{" +
                    "state=" + state +
                    ", listener=" + listener +
                    '}';
        }
    }


    /**
     * Non-static inner class, so it can call getAllDeviceSettingsInfo on the enclosing instance
     * after a successful change.
     */
    public class ModifySettingsCallback implements OnRcspActionCallback<Integer> {
        public final OnRcspActionCallback<Integer> callback;

        public ModifySettingsCallback(OnRcspActionCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(BluetoothDevice device, BaseError error) {
            if (null != callback) {
                callback.onError(device, error);
            }
        }

        @Override
        public void onSuccess(BluetoothDevice device, Integer message) {
            // A missing result code is treated as 0, which both reports success and triggers the
            // refresh below.
            if (null == message) {
                message = 0;
            }
            if (null != callback) {
                callback.onSuccess(device, message);
            }
            // The caller is told first. Then, on result 0, all settings are re-read with no
            // callback, and the mask -1 parser updates the cached ADV and target info. A non-zero
            // result skips the refresh.
            if (message == 0) {
                getAllDeviceSettingsInfo(device, null);
            }
        }
    }
}
