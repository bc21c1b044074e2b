// Stand-in for the JieLi SDK's BTRcspEventCallbackManager (hands each event to every BTRcspEventCallback), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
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
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import java.util.List;

public class BTRcspEventCallbackManager extends CbBasicHelper<BTRcspEventCallback> {

    public boolean addBTRcspEventCallback(BTRcspEventCallback callback) {
        return addCallback(callback);
    }

    public boolean removeBTRcspEventCallback(BTRcspEventCallback callback) {
        return removeCallback(callback);
    }

    public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
        postCbEvent(callback -> callback.onVolumeChange(device, volumeInfo));
    }

    public void onEqChange(BluetoothDevice device, EqInfo info) {
        postCbEvent(callback -> callback.onEqChange(device, info));
    }

    public void onDeviceModeChange(BluetoothDevice device, int mode) {
        postCbEvent(callback -> callback.onDeviceModeChange(device, mode));
    }

    public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo) {
        postCbEvent(callback -> callback.onMusicStatusChange(device, musicStatusInfo));
    }

    public void onMusicNameChange(BluetoothDevice device, MusicNameInfo info) {
        postCbEvent(callback -> callback.onMusicNameChange(device, info));
    }

    public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo) {
        postCbEvent(callback -> callback.onID3MusicInfo(device, id3MusicInfo));
    }

    public void onLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo) {
        postCbEvent(callback -> callback.onLightControlInfo(device, lightControlInfo));
    }

    public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo) {
        postCbEvent(callback -> callback.onDevStorageInfoChange(device, devStorageInfo));
    }

    public void onHighAndBassChange(BluetoothDevice device, int highVolume, int bassVolume) {
        postCbEvent(callback -> callback.onHighAndBassChange(device, highVolume, bassVolume));
    }

    public void onExpandFunction(BluetoothDevice device, int routineType, byte[] params) {
        postCbEvent(callback -> callback.onExpandFunction(device, routineType, params));
    }

    public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
        postCbEvent(callback -> callback.onPlayModeChange(device, playModeInfo));
    }

    public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> infoList) {
        postCbEvent(callback -> callback.onFmChannelsChange(device, infoList));
    }

    public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
        postCbEvent(callback -> callback.onFmStatusChange(device, fmStatusInfo));
    }

    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
        postCbEvent(callback -> callback.onBatteryChange(device, batteryInfo));
    }

    public void onFileFormatChange(BluetoothDevice device, String format) {
        postCbEvent(callback -> callback.onFileFormatChange(device, format));
    }

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
        postCbEvent(callback -> callback.onCurrentVoiceMode(device, voiceMode));
    }

    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModes) {
        postCbEvent(callback -> callback.onVoiceModeList(device, voiceModes));
    }

    public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState doubleConnectionState) {
        postCbEvent(callback -> callback.onDoubleConnectionChange(device, doubleConnectionState));
    }

    public void onPhoneCallStatusChange(BluetoothDevice device, int phoneCallStatus) {
        postCbEvent(callback -> callback.onPhoneCallStatusChange(device, phoneCallStatus));
    }

    public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
        postCbEvent(callback -> callback.onReverberation(device, reverberationParam));
    }

    public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam limiterParam) {
        postCbEvent(callback -> callback.onDynamicLimiter(device, limiterParam));
    }

    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarm) {
        postCbEvent(callback -> callback.onAlarmNotify(device, alarm));
    }

    public void onAlarmStop(BluetoothDevice device, AlarmBean clock) {
        postCbEvent(callback -> callback.onAlarmStop(device, clock));
    }

    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo clocks) {
        postCbEvent(callback -> callback.onAlarmListChange(device, clocks));
    }

    public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> bells) {
        postCbEvent(callback -> callback.onAlarmDefaultBellListChange(device, bells));
    }

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo) {
        postCbEvent(callback -> callback.onEqPresetChange(device, presetInfo));
    }

    public void onFrequencyTx(BluetoothDevice device, float value) {
        postCbEvent(callback -> callback.onFrequencyTx(device, value));
    }

    public void onAuxStatusChange(BluetoothDevice device, boolean online) {
        postCbEvent(callback -> callback.onAuxStatusChange(device, online));
    }

    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
        postCbEvent(callback -> callback.onConnectedBtInfo(device, connectedBtInfo));
    }

    public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
        postCbEvent(callback -> callback.onSoundCardEqChange(device, eqInfo));
    }

    public void onSoundCardStatusChange(BluetoothDevice device, long status, byte[] data) {
        postCbEvent(callback -> callback.onSoundCardStatusChange(device, status, data));
    }

    public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean online, String onLineInfoString) {
        postCbEvent(callback -> callback.onPeripheralsConnectStatusChange(device, online, onLineInfoString));
    }

    public void onPeripheralsModeChange(BluetoothDevice device, int peripheralsMode) {
        postCbEvent(callback -> callback.onPeripheralsModeChange(device, peripheralsMode));
    }

    public void onSPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo sourceInfo) {
        postCbEvent(callback -> callback.onSPDIFAudioSourceInfoChange(device, sourceInfo));
    }

    public void onSPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo playStatus) {
        postCbEvent(callback -> callback.onSPDIFPlayStatusChange(device, playStatus));
    }

    public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus channelsStatus) {
        postCbEvent(callback -> callback.onHearingChannelsStatus(device, channelsStatus));
    }

    public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo) {
        postCbEvent(callback -> callback.onHearingAssistInfo(device, hearingAssistInfo));
    }

    public void onPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo pcSlavePlayStatusInfo) {
        postCbEvent(callback -> callback.onPCSlavePlayStatusChange(device, pcSlavePlayStatusInfo));
    }

    public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
        postCbEvent(callback -> callback.onVoiceFunctionChange(device, voiceFunc));
    }

    public void onSppStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onSppStatus(device, status));
    }

    public void onBondStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBondStatus(device, status));
    }

    public void onA2dpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onA2dpStatus(device, status));
    }

    public void onHfpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onHfpStatus(device, status));
    }

    public void onConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onConnection(device, status));
    }

    public void onDeviceResponse(BluetoothDevice device, CommandBase response) {
        postCbEvent(callback -> callback.onDeviceResponse(device, response));
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceCommand(device, command));
    }

    public void onDeviceData(BluetoothDevice device, byte[] data) {
        postCbEvent(callback -> callback.onDeviceData(device, data));
    }

    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, data));
    }

    public void onDeviceVoiceData(BluetoothDevice device, VoiceData data) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, data));
    }

    public void onDeviceVadEnd(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDeviceVadEnd(device));
    }

    public void onMandatoryUpgrade(BluetoothDevice device) {
        postCbEvent(callback -> callback.onMandatoryUpgrade(device));
    }

    public void onSwitchConnectedDevice(BluetoothDevice device) {
        postCbEvent(callback -> callback.onSwitchConnectedDevice(device));
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        postCbEvent(callback -> callback.onDeviceRequestOp(device, op));
    }

    public void onTwsStatusChange(BluetoothDevice device, boolean isTws) {
        postCbEvent(callback -> callback.onTwsStatusChange(device, isTws));
    }

    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg data) {
        postCbEvent(callback -> callback.onDeviceBroadcast(device, data));
    }

    public void onDeviceSettingsInfo(BluetoothDevice device, int settingType, ADVInfoResponse info) {
        postCbEvent(callback -> callback.onDeviceSettingsInfo(device, settingType, info));
    }

    public void onError(BaseError error) {
        postCbEvent(callback -> callback.onError(error));
    }

    public void onSearchDevice(BluetoothDevice device, SearchDevParam param) {
        postCbEvent(callback -> callback.onSearchDevice(device, param));
    }

    public void onDiscoveryStatus(boolean isBT, boolean isBle) {
        postCbEvent(callback -> callback.onDiscoveryStatus(isBT, isBle));
    }

    public void onDiscovery(BluetoothDevice bluetoothDevice) {
        postCbEvent(callback -> callback.onDiscovery(bluetoothDevice));
    }

    public void onDiscovery(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onDiscovery(device, bleMessage));
    }

    public void onAdapterStatus(boolean bEnabled, boolean isBleEnable) {
        postCbEvent(callback -> callback.onAdapterStatus(bEnabled, isBleEnable));
    }

    public void onShowDialog(BluetoothDevice device, BleScanMessage bleMessage) {
        postCbEvent(callback -> callback.onShowDialog(device, bleMessage));
    }
}
