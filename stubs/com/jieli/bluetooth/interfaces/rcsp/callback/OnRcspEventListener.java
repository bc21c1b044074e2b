// Stand-in for the JieLi SDK's OnRcspEventListener (IRcspEventListener with empty defaults), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.VoiceMode;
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
import java.util.List;

public class OnRcspEventListener implements IRcspEventListener {

    @Override
    public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
    }

    @Override
    public void onEqChange(BluetoothDevice device, EqInfo info) {
    }

    @Override
    public void onDeviceModeChange(BluetoothDevice device, int mode) {
    }

    @Override
    public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo) {
    }

    @Override
    public void onMusicNameChange(BluetoothDevice device, MusicNameInfo info) {
    }

    @Override
    public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo) {
    }

    @Override
    public void onLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo) {
    }

    @Override
    public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo) {
    }

    @Override
    public void onHighAndBassChange(BluetoothDevice device, int highVolume, int bassVolume) {
    }

    @Override
    public void onExpandFunction(BluetoothDevice device, int routineType, byte[] params) {
    }

    @Override
    public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
    }

    @Override
    public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> infoList) {
    }

    @Override
    public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
    }

    @Override
    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
    }

    @Override
    public void onFileFormatChange(BluetoothDevice device, String format) {
    }

    @Override
    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
    }

    @Override
    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModes) {
    }

    @Override
    public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState doubleConnectionState) {
    }

    @Override
    public void onPhoneCallStatusChange(BluetoothDevice device, int phoneCallStatus) {
    }

    @Override
    public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
    }

    @Override
    public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam limiterParam) {
    }

    @Override
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarm) {
    }

    @Override
    public void onAlarmStop(BluetoothDevice device, AlarmBean clock) {
    }

    @Override
    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo clocks) {
    }

    @Override
    public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> bells) {
    }

    @Override
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo) {
    }

    @Override
    public void onFrequencyTx(BluetoothDevice device, float value) {
    }

    @Override
    public void onAuxStatusChange(BluetoothDevice device, boolean online) {
    }

    @Override
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
    }

    @Override
    public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
    }

    @Override
    public void onSoundCardStatusChange(BluetoothDevice device, long status, byte[] data) {
    }

    @Override
    public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean online, String onLineInfoString) {
    }

    @Override
    public void onPeripheralsModeChange(BluetoothDevice device, int peripheralsMode) {
    }

    @Override
    public void onSPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo sourceInfo) {
    }

    @Override
    public void onSPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo playStatus) {
    }

    @Override
    public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus channelsStatus) {
    }

    @Override
    public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo) {
    }

    @Override
    public void onPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo pcSlavePlayStatusInfo) {
    }

    @Override
    public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
    }
}
