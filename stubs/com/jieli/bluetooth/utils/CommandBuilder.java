// Stand-in for the JieLi SDK's CommandBuilder (builds the RCSP commands of each operation), written from its callers.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.FunctionCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.SetDevStorageCmd;
import com.jieli.bluetooth.bean.command.SetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.command.double_connect.QueryPhoneBtInfoCmd;
import com.jieli.bluetooth.bean.command.file_op.StartFileTransferCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileTransferCmd;
import com.jieli.bluetooth.bean.command.search_dev.SearchDevCmd;
import com.jieli.bluetooth.bean.command.tws.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.tws.SetADVInfoCmd;
import com.jieli.bluetooth.bean.command.tws.SetDeviceNotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.double_connect.DeviceBtInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequenciesInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequencyInfo;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.bean.parameter.FunctionParam;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.GetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.GetTargetInfoParam;
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.SetSysInfoParam;
import com.jieli.bluetooth.bean.parameter.StartFileTransferParam;
import com.jieli.bluetooth.bean.parameter.StopFileTransferParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and writes of device state go through system info (opcode 7/8): a function byte (a device
 * mode, or FUNCTION_PUBLIC) and attributes picked by a bit mask of their types. Actions go through
 * function commands (opcode 14): a function byte and a command byte. The callers fix the device
 * modes 0-6 (switchDeviceMode), attributes 2 (storage, mask 4), 6 (mode, mask 64), 20 (hearing
 * assist) and 27 (two phones); the other numbers below stand in for ones the callers do not give.
 */
public class CommandBuilder {
    public static final int FUNCTION_BT = 0;
    public static final int FUNCTION_MUSIC = 1;
    public static final int FUNCTION_RTC = 2;
    public static final int FUNCTION_AUX = 3;
    public static final int FUNCTION_FM = 4;
    public static final int FUNCTION_LIGHT = 5;
    public static final int FUNCTION_SPDIF = 6;
    public static final int FUNCTION_PC_SLAVE = 7;
    public static final int FUNCTION_SOUND_CARD = 8;
    public static final int FUNCTION_PUBLIC = 0xFF;

    public static final int ATTR_BATTERY = 0;
    public static final int ATTR_VOLUME = 1;
    public static final int ATTR_DEV_STORAGE = 2;
    public static final int ATTR_FILE_TYPE = 3;
    public static final int ATTR_EQ = 4;
    public static final int ATTR_TIME = 5;
    public static final int ATTR_DEVICE_MODE = 6;
    public static final int ATTR_HIGH_BASS = 7;
    public static final int ATTR_FIXED_LEN_DATA = 8;
    public static final int ATTR_VOICE_MODE_LIST = 9;
    public static final int ATTR_CURRENT_VOICE_MODE = 10;
    public static final int ATTR_VOICE_FUNC = 11;
    public static final int ATTR_PLAY_STATUS = 12;
    public static final int ATTR_SOURCE = 13;
    public static final int ATTR_FREQUENCY_TX = 14;
    public static final int ATTR_LIGHT = 15;
    public static final int ATTR_SOUND_CARD_EQ = 16;
    public static final int ATTR_SOUND_CARD_FUNCTION = 17;
    public static final int ATTR_HEARING_ASSIST = 20;
    public static final int ATTR_DOUBLE_CONNECTION = 27;

    public static final int CMD_PLAY_OR_PAUSE = 1;
    public static final int CMD_PREV = 2;
    public static final int CMD_NEXT = 3;
    public static final int CMD_PLAY_MODE = 4;
    public static final int CMD_FAST_FORWARD = 5;
    public static final int CMD_RETREAT = 6;
    public static final int CMD_PREV_CHANNEL = 7;
    public static final int CMD_NEXT_CHANNEL = 8;
    public static final int CMD_SCAN = 9;
    public static final int CMD_SELECT_FREQ = 10;
    public static final int CMD_ID3_PUSH = 11;
    public static final int CMD_REBOOT = 12;
    public static final int CMD_SWITCH_MODE = 13;

    private static FunctionCmd functionCmd(int function, int cmd, byte... extend) {
        return new FunctionCmd(new FunctionParam((byte) function, (byte) cmd).setExtend(extend));
    }

    private static GetSysInfoCmd getAttrs(int function, int... attrTypes) {
        int mask = 0;
        for (int type : attrTypes) mask |= 1 << type;
        return buildGetSysInfoCmd((byte) function, mask);
    }

    private static SetSysInfoCmd setAttr(int function, int attrType, byte[] data) {
        AttrBean attr = new AttrBean();
        attr.setType((byte) attrType);
        attr.setAttrData(data);
        List<AttrBean> attrs = new ArrayList<>();
        attrs.add(attr);
        return buildSetSysInfoCmd((byte) function, attrs);
    }

    private static SetSysInfoCmd setVoiceFunc(VoiceFunc func) {
        byte[] raw = func == null ? new byte[0] : func.toRawData();
        byte[] data = new byte[1 + raw.length];
        data[0] = (byte) (func == null ? 0 : func.getType());
        System.arraycopy(raw, 0, data, 1, raw.length);
        return setAttr(FUNCTION_PUBLIC, ATTR_VOICE_FUNC, data);
    }

    public static GetSysInfoCmd buildGetSysInfoCmd(byte function, int mask) {
        return new GetSysInfoCmd(new GetSysInfoParam(function, mask));
    }

    public static SetSysInfoCmd buildSetSysInfoCmd(byte function, List<AttrBean> attrs) {
        return new SetSysInfoCmd(new SetSysInfoParam(function, attrs));
    }

    public static GetTargetInfoCmd buildGetDeviceInfoCmd(int mask) {
        return new GetTargetInfoCmd(new GetTargetInfoParam(mask));
    }

    public static CommandBase buildRebootCmd() {
        return functionCmd(FUNCTION_PUBLIC, CMD_REBOOT);
    }

    public static CommandBase buildSwitchModeCmd(byte mode) {
        return functionCmd(FUNCTION_PUBLIC, CMD_SWITCH_MODE, mode);
    }

    /** [year 2][month][day][hour][minute][second] of the given time. */
    public static CommandBase buildSyncTimeCmd(Calendar calendar) {
        byte[] year = CHexConver.int2byte2(calendar.get(Calendar.YEAR));
        return setAttr(FUNCTION_PUBLIC, ATTR_TIME, new byte[]{year[0], year[1],
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)});
    }

    public static CommandBase buildSetDeviceStorageCmd(int storage) {
        return new SetDevStorageCmd(storage);
    }

    /** The data goes out as a data command whose extra opcode is the given command's. */
    public static DataCmd buildDataCmd(CommandBase command, byte[] data) {
        if (command == null || data == null) return null;
        DataParam param = new DataParam(data);
        param.setXmOpCode(command.getId());
        return new DataCmd(param);
    }

    public static CommandBase buildCustomCmdWithoutResponse(byte[] data) {
        return new CustomCmd(1, new CustomParam(data));
    }

    public static CommandBase buildStartFileTransferCmd(String path, int length, boolean dataNeedResponse) {
        return new StartFileTransferCmd(new StartFileTransferParam(path, length).enableDataNeedResponse(dataNeedResponse));
    }

    public static CommandBase buildStopFileTransferCmd(int reason) {
        return new StopFileTransferCmd(new StopFileTransferParam(reason));
    }

    // ---- volume and EQ ----

    public static CommandBase buildGetVolumeCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOLUME);
    }

    public static CommandBase buildSetVolumeCmd(int volume) {
        return setAttr(FUNCTION_PUBLIC, ATTR_VOLUME, new byte[]{(byte) volume});
    }

    public static CommandBase buildGetHighAndBassCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_HIGH_BASS);
    }

    public static CommandBase buildSetHighAndBassCmd(int high, int bass) {
        byte[] highData = CHexConver.int2byte2(high);
        byte[] bassData = CHexConver.int2byte2(bass);
        return setAttr(FUNCTION_PUBLIC, ATTR_HIGH_BASS, new byte[]{highData[0], highData[1], bassData[0], bassData[1]});
    }

    public static CommandBase buildGetEqPresetAndEqValueCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_EQ);
    }

    /** [mode, bit 7 set when dynamic][one gain per band]. */
    public static CommandBase buildSetEqValueCmd(boolean dynamic, byte mode, byte[] values) {
        byte[] gains = values == null ? new byte[0] : values;
        byte[] data = new byte[1 + gains.length];
        data[0] = (byte) ((mode & 0x7F) | (dynamic ? 0x80 : 0));
        System.arraycopy(gains, 0, data, 1, gains.length);
        return setAttr(FUNCTION_PUBLIC, ATTR_EQ, data);
    }

    public static CommandBase buildGetFixedLenDataCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_FIXED_LEN_DATA);
    }

    public static CommandBase buildSetFixedLenDataCmd(int type, byte[] data) {
        byte[] value = data == null ? new byte[0] : data;
        byte[] attr = new byte[1 + value.length];
        attr[0] = (byte) type;
        System.arraycopy(value, 0, attr, 1, value.length);
        return setAttr(FUNCTION_PUBLIC, ATTR_FIXED_LEN_DATA, attr);
    }

    public static CommandBase buildGetHearingAssistInfo() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_HEARING_ASSIST);
    }

    public static CommandBase buildSetHearingAssistFrequencies(HearingFrequenciesInfo info) {
        return setAttr(FUNCTION_PUBLIC, ATTR_HEARING_ASSIST, info.getPacketData());
    }

    public static CommandBase buildSetHearingAssistFrequency(HearingFrequencyInfo info) {
        return setAttr(FUNCTION_PUBLIC, ATTR_HEARING_ASSIST, info.getPacketData());
    }

    // ---- noise control and voice functions ----

    public static CommandBase buildGetAllVoiceModes() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_MODE_LIST);
    }

    public static CommandBase buildGetCurrentVoiceMode() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_CURRENT_VOICE_MODE);
    }

    /** [mode][mode data]. */
    public static CommandBase buildSetCurrentVoiceMode(VoiceMode mode) {
        byte[] extra = mode.getData() == null ? new byte[0] : mode.getData();
        byte[] data = new byte[1 + extra.length];
        data[0] = (byte) mode.getMode();
        System.arraycopy(extra, 0, data, 1, extra.length);
        return setAttr(FUNCTION_PUBLIC, ATTR_CURRENT_VOICE_MODE, data);
    }

    public static CommandBase buildGetAdaptiveDataCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_FUNC);
    }

    public static CommandBase buildSetAdaptiveDataCmd(VoiceFunc data) {
        return setVoiceFunc(data);
    }

    public static CommandBase buildGetSmartNoPickCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_FUNC);
    }

    public static CommandBase buildSetSmartNoPickCmd(VoiceFunc data) {
        return setVoiceFunc(data);
    }

    public static CommandBase buildGetSceneDenoisingCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_FUNC);
    }

    public static CommandBase buildSetSceneDenoisingCmd(VoiceFunc data) {
        return setVoiceFunc(data);
    }

    public static CommandBase buildGetVocalBoosterCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_FUNC);
    }

    public static CommandBase buildSetVocalBoosterCmd(VoiceFunc data) {
        return setVoiceFunc(data);
    }

    public static CommandBase buildGetWindNoiseDetectionCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_VOICE_FUNC);
    }

    public static CommandBase buildSetWindNoiseDetectionCmd(VoiceFunc data) {
        return setVoiceFunc(data);
    }

    // ---- TWS settings and find ----

    public static CommandBase buildGetADVInfoCmd(int mask) {
        return new GetADVInfoCmd(new GetADVInfoParam(mask));
    }

    public static CommandBase buildSetADVInfoCmd(byte[] data) {
        return new SetADVInfoCmd(new SetADVInfoParam(data));
    }

    public static CommandBase buildSetDeviceNotifyADVInfoCmd(int type) {
        return new SetDeviceNotifyAdvInfoCmd(new SetDeviceNotifyAdvInfoParam(type));
    }

    public static CommandBase buildStopDeviceNotifyADVInfoCmd() {
        return buildSetDeviceNotifyADVInfoCmd(0);
    }

    public static CommandBase buildQueryConnectedPhoneBtInfoCmd(DeviceBtInfo info) {
        return new QueryPhoneBtInfoCmd(info);
    }

    /** The arguments fill SearchDevParam's type, op, timeout and way in that order. */
    public static CommandBase buildSearchDevCmd(int type, int interval, int count, int way) {
        return new SearchDevCmd(new SearchDevParam().setType(type).setOp(interval).setTimeoutSec(count).setWay(way));
    }

    /** Type 2 asks for the find state (SearchDevCmdHandler answers it with the state). */
    public static CommandBase buildSearchDevStatusCmd() {
        return new SearchDevCmd(new SearchDevParam().setType(2));
    }

    // ---- music ----

    public static CommandBase buildGetMusicSysInfoCmd(int mask) {
        return buildGetSysInfoCmd((byte) FUNCTION_MUSIC, mask);
    }

    public static CommandBase buildGetBtSysInfoCmd(int mask) {
        return buildGetSysInfoCmd((byte) FUNCTION_BT, mask);
    }

    public static CommandBase buildGetMusicStatusInfoCmd() {
        return getAttrs(FUNCTION_MUSIC, ATTR_PLAY_STATUS);
    }

    public static CommandBase buildGetBrowseFileTypeCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_FILE_TYPE);
    }

    public static CommandBase buildPlayOrPauseCmd() {
        return functionCmd(FUNCTION_MUSIC, CMD_PLAY_OR_PAUSE);
    }

    public static CommandBase buildPlayPrevCmd() {
        return functionCmd(FUNCTION_MUSIC, CMD_PREV);
    }

    public static CommandBase buildPlayNextCmd() {
        return functionCmd(FUNCTION_MUSIC, CMD_NEXT);
    }

    public static CommandBase buildNextPlaymodeCmd() {
        return functionCmd(FUNCTION_MUSIC, CMD_PLAY_MODE);
    }

    public static CommandBase buildFastForwardCmd(short speed) {
        return functionCmd(FUNCTION_MUSIC, CMD_FAST_FORWARD, CHexConver.shortToBigBytes(speed));
    }

    public static CommandBase buildRetreatQuicklyCmd(short speed) {
        return functionCmd(FUNCTION_MUSIC, CMD_RETREAT, CHexConver.shortToBigBytes(speed));
    }

    public static CommandBase buildID3PlayOrPauseCmd() {
        return functionCmd(FUNCTION_BT, CMD_PLAY_OR_PAUSE);
    }

    public static CommandBase buildID3PlayPrevCmd() {
        return functionCmd(FUNCTION_BT, CMD_PREV);
    }

    public static CommandBase buildID3PlayNextCmd() {
        return functionCmd(FUNCTION_BT, CMD_NEXT);
    }

    /** 1 turns the ID3 pushes on, 0 off. */
    public static CommandBase buildID3DataPushSwitch(byte on) {
        return functionCmd(FUNCTION_BT, CMD_ID3_PUSH, on);
    }

    // ---- AUX, FM, light ----

    public static CommandBase buildAuxPlayOrPauseCmd() {
        return functionCmd(FUNCTION_AUX, CMD_PLAY_OR_PAUSE);
    }

    public static CommandBase buildGetAuxPlayStatueCmd() {
        return getAttrs(FUNCTION_AUX, ATTR_PLAY_STATUS);
    }

    public static CommandBase buildFmPlayOrPauseCmd() {
        return functionCmd(FUNCTION_FM, CMD_PLAY_OR_PAUSE);
    }

    public static CommandBase buildFmPrevFreqCmd() {
        return functionCmd(FUNCTION_FM, CMD_PREV);
    }

    public static CommandBase buildFmNextFreqCmd() {
        return functionCmd(FUNCTION_FM, CMD_NEXT);
    }

    public static CommandBase buildFmPrevChannelCmd() {
        return functionCmd(FUNCTION_FM, CMD_PREV_CHANNEL);
    }

    public static CommandBase buildFmNextChannelCmd() {
        return functionCmd(FUNCTION_FM, CMD_NEXT_CHANNEL);
    }

    /** 0 searches all channels, 1 forward, 2 backward, 3 stops. */
    public static CommandBase buildFmScanCmd(byte action) {
        return functionCmd(FUNCTION_FM, CMD_SCAN, action);
    }

    /** The frequency in MHz goes out in tenths, as 2 bytes. */
    public static CommandBase buildFmSelectFreqCmd(float frequency) {
        return functionCmd(FUNCTION_FM, CMD_SELECT_FREQ, CHexConver.int2byte2(Math.round(frequency * 10)));
    }

    public static CommandBase buildGetFmStatueCmd() {
        return getAttrs(FUNCTION_FM, ATTR_PLAY_STATUS);
    }

    public static CommandBase buildGetFmChannelCmd() {
        return getAttrs(FUNCTION_FM, ATTR_SOURCE);
    }

    public static CommandBase buildGetFrequencyTxInfoCmd() {
        return getAttrs(FUNCTION_PUBLIC, ATTR_FREQUENCY_TX);
    }

    public static CommandBase buildSetFrequencyTxInfoCmd(float frequency) {
        return setAttr(FUNCTION_PUBLIC, ATTR_FREQUENCY_TX, CHexConver.int2byte2(Math.round(frequency * 10)));
    }

    public static CommandBase buildGetLightControlInfoCmd() {
        return getAttrs(FUNCTION_LIGHT, ATTR_LIGHT);
    }

    public static CommandBase buildSetLightControlInfoCmd(byte[] data) {
        return setAttr(FUNCTION_LIGHT, ATTR_LIGHT, data);
    }

    // ---- sound card, S/PDIF, PC audio ----

    public static CommandBase buildGetSoundCardEqInfo() {
        return getAttrs(FUNCTION_SOUND_CARD, ATTR_SOUND_CARD_EQ);
    }

    public static CommandBase buildSetSoundCardEqValue(byte[] values) {
        return setAttr(FUNCTION_SOUND_CARD, ATTR_SOUND_CARD_EQ, values);
    }

    public static CommandBase buildGetSoundCardStatusInfo() {
        return getAttrs(FUNCTION_SOUND_CARD, ATTR_SOUND_CARD_FUNCTION);
    }

    /** [function][value 4 bytes]. */
    public static CommandBase buildSetSoundCardInfo(byte function, int value) {
        byte[] data = new byte[5];
        data[0] = function;
        System.arraycopy(CHexConver.intToBigBytes(value), 0, data, 1, 4);
        return setAttr(FUNCTION_SOUND_CARD, ATTR_SOUND_CARD_FUNCTION, data);
    }

    public static CommandBase buildGetSPDIFInfoCmd() {
        return getAttrs(FUNCTION_SPDIF, ATTR_PLAY_STATUS, ATTR_SOURCE);
    }

    public static CommandBase buildSetSPDIFPlayInfoCmd(int playStatus) {
        return setAttr(FUNCTION_SPDIF, ATTR_PLAY_STATUS, new byte[]{(byte) playStatus});
    }

    public static CommandBase buildSetSPDIFAudioSourceCmd(int audioSource) {
        return setAttr(FUNCTION_SPDIF, ATTR_SOURCE, new byte[]{(byte) audioSource});
    }

    public static CommandBase buildGetPCSlavePlayInfoCmd() {
        return getAttrs(FUNCTION_PC_SLAVE, ATTR_PLAY_STATUS);
    }

    public static CommandBase buildSetPCSlavePlayInfoCmd(int playStatus) {
        return setAttr(FUNCTION_PC_SLAVE, ATTR_PLAY_STATUS, new byte[]{(byte) playStatus});
    }

    /** 1 plays the next song, 0 the previous one. */
    public static CommandBase buildSetPCSlavePlayPreOrNextCmd(int next) {
        return functionCmd(FUNCTION_PC_SLAVE, next == 1 ? CMD_NEXT : CMD_PREV);
    }
}
