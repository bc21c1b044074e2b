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

/**
 * 设备主动回调事件
 */
public interface IRcspEventListener {

    /**
     * 当前音量值变化回调
     */
    void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo);

    /**
     * 音效的EQ值变化回调
     */
    void onEqChange(BluetoothDevice device, EqInfo info);

    /**
     * 设备(当前)模式变化回调
     *
     * @param device 进入模式的设备
     * @param mode   当前工作模式
     */
    void onDeviceModeChange(BluetoothDevice device, int mode);

    /**
     * 音乐状态变化回调
     */
    void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo);

    /**
     * 当前正在播放的音乐信息回调
     */
    void onMusicNameChange(BluetoothDevice device, MusicNameInfo info);

    /**
     * 获取到ID3音乐信息回调
     */
    void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo);

    /**
     * 获取到显示屏灯光配置信息回调
     */
    void onLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo);

    /**
     * 获取到设备的存储信息回调
     */
    void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo);

    /**
     * 获取到高低音的音量信息回调
     *
     * @param device     设备对象
     * @param highVolume 高音量值
     * @param bassVolume 低音量值
     */
    void onHighAndBassChange(BluetoothDevice device, int highVolume, int bassVolume);

    /**
     * 获取到扩展功能回调
     *
     * @param device      设备对象
     * @param routineType 事件类型
     * @param params      事件参数
     */
    void onExpandFunction(BluetoothDevice device, int routineType, byte[] params);

    /**
     * 获取当前模式的播放模式回调
     */
    void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo);

    /**
     * 收藏频点更新回调
     */
    void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> infoList);

    /**
     * FM状态变化回调
     */
    void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo);

    /**
     * 电池电量变化回调
     */
    void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo);

    /**
     * 设置的文件编码变化回调
     */
    void onFileFormatChange(BluetoothDevice device, String format);

    /**
     * 当前语音模式回调
     *
     * @param device    设备对象
     * @param voiceMode 当前语音模式
     */
    void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode);

    /**
     * 支持设备能进入语音模式列表改变回调
     *
     * @param device     设备对象
     * @param voiceModes 设备支持的语音模式列表
     */
    void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModes);

    /**
     * 设备双连接改变回调
     *
     * @param device                  设备对象
     * @param doubleConnectionState 设备双连接信息
     */
    void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState doubleConnectionState);

    /**
     * 通话状态变化的回调
     *
     * @param device          设备对象
     * @param phoneCallStatus 通话状态
     */
    void onPhoneCallStatusChange(BluetoothDevice device, int phoneCallStatus);

    /**
     * 混响参数改变回调
     *
     * @param device          设备对象
     * @param reverberationParam 混响参数
     */
    void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam);

    /**
     * 动态限幅器参数改变回调
     *
     * @param device       设备对象
     * @param limiterParam 动态限幅器参数
     */
    void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam limiterParam);

    /**
     * 闹钟响铃通知回调
     *
     * @param device 设备对象
     * @param alarm  闹钟
     */
    void onAlarmNotify(BluetoothDevice device, AlarmBean alarm);

    /**
     * 闹钟停止改变回调
     *
     * @param device 设备
     * @param clock  闹钟
     */
    void onAlarmStop(BluetoothDevice device, AlarmBean clock);

    /**
     * 闹钟列表回调
     *
     * @param device  设备
     * @param clocks 闹钟数据
     */
    void onAlarmListChange(BluetoothDevice device, AlarmListInfo clocks);

    /**
     * 默认闹钟铃声列表回调
     *
     * @param device  设备
     * @param bells 闹钟默认铃声数据
     */
    void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> bells);

    /**
     * 音效预设参数改变回调
     *
     * @param device  设备
     * @param presetInfo 预设参数
     */
    void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo);

    /***
     * 发射频点变化回调
     * */
    void onFrequencyTx(BluetoothDevice device, float value);

    /**
     * AUX输入状态改变回调
     *
     * @param device 设备对象
     * @param online AUX是否在线
     */
    void onAuxStatusChange(BluetoothDevice device, boolean online);

    /**
     * 已连接蓝牙改变回调
     *
     * @param device         设备对象
     * @param connectedBtInfo 已连接蓝牙信息
     */
    void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo);

    /**
     * 声卡EQ变化回调
     *
     * @param device  设备对象
     * @param eqInfo 声卡EQ信息
     */
    void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo);

    /**
     * 声卡状态改变回调
     *
     * @param device 设备对象
     * @param status 声卡状态
     * @param data   扩展数据
     */
    void onSoundCardStatusChange(BluetoothDevice device, long status, byte[] data);

    /**
     * 外设连接状态改变回调
     *
     * @param device           设备对象
     * @param online           外设是否在线
     * @param onLineInfoString 在线信息
     */
    void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean online, String onLineInfoString);

    /**
     * 外设状态改变回调
     *
     * @param device          设备对象
     * @param peripheralsMode 外设模式
     */
    void onPeripheralsModeChange(BluetoothDevice device, int peripheralsMode);

    /**
     * 当前SPDIF音源信息变化回调
     *
     * @param device     设备对象
     * @param sourceInfo SPDIF音源信息
     */
    void onSPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo sourceInfo);

    /**
     * 当前SPDIF播放状态变化回调
     *
     * @param device     设备对象
     * @param playStatus SPDIF播放状态
     */
    void onSPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo playStatus);

    /**
     * 获取到助听通道状态信息回调
     */
    void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus channelsStatus);

    /**
     * 获取到助听分频及模式信息回调
     */
    void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo);

    /**
     * 获取到PC Slave当前播放状态信息回调
     */
    void onPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo pcSlavePlayStatusInfo);

    /**
     * 获取到语音功能当前状态信息回调
     */
    void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc);
}
