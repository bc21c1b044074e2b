// Stand-in for the JieLi SDK's ParseHelper (RCSP packets to and from commands), written from its callers.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.bean.cmdHandler.CustomCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.DataCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.DeviceExtendParamCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.DisconnectClassicBluetoothCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.EmitterCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.ExternalFlashCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.FileBrowseCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.FileTransferCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.FunctionCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.GetDevConfigureCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.GetDevMD5CmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.GetLowLatencySettingsCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.GetTargetFeatureMapCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.GetTargetInfoCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.ReadErrorMsgCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.ReadFileFromDeviceCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SearchDevCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SetDevStorageCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SettingsMtuCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SmallFileTransferCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SpeechCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.SysInfoCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.TranslationModeCmdHandler;
import com.jieli.bluetooth.bean.cmdHandler.TwsCmdHandler;
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.bean.command.double_connect.QueryPhoneBtInfoCmd;
import com.jieli.bluetooth.bean.command.health.PushMessageCmd;
import com.jieli.bluetooth.bean.command.file_op.DeviceExtendParamCmd;
import com.jieli.bluetooth.bean.command.file_op.ReadFileFromDeviceCmd;
import com.jieli.bluetooth.bean.command.setting.PublicSettingsCmd;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.command.ICmdHandler;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frame: FE DC BA, flag (bit 7 command, bit 6 reply wanted), opcode, length (2 bytes), then for a
 * reply the status, the sn, for opcode 1 the extra opcode, the parameter bytes, and EF; the
 * layout RcspPacketParse reads.
 */
public class ParseHelper {
    private static final byte[] HEAD = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
    private static final byte END = (byte) 0xEF;

    /** Settings (LTV types) of the ADV info: the types TwsOpImpl and the app write. */
    public static final int ADV_TYPE_BATTERY = 0;
    public static final int ADV_TYPE_DEVICE_NAME = 1;
    public static final int ADV_TYPE_KEY_SETTINGS = 2;
    public static final int ADV_TYPE_LED_SETTINGS = 3;
    public static final int ADV_TYPE_MIC_CHANNEL = 4;
    public static final int ADV_TYPE_WORK_MODE = 5;
    public static final int ADV_TYPE_PRODUCT_ID = 6;
    public static final int ADV_TYPE_IN_EAR = 8;
    public static final int ADV_TYPE_LANGUAGE = 9;
    public static final int ADV_TYPE_MODES = 10;

    private static final Map<Integer, ICmdHandler> HANDLERS = new HashMap<>();

    static {
        register(new DataCmdHandler(), 1);
        register(new GetTargetFeatureMapCmdHandler(), 2);
        register(new GetTargetInfoCmdHandler(), 3);
        register(new SpeechCmdHandler(), 4, 5, 210);
        register(new DisconnectClassicBluetoothCmdHandler(), 6);
        register(new SysInfoCmdHandler(), 7, 8, 9);
        register(new FileBrowseCmdHandler(), 12, 13, 31, 34, 35);
        register(new FunctionCmdHandler(), 14);
        register(new EmitterCmdHandler(), 18, 19, 20);
        register(new FileTransferCmdHandler(), 22, 23, 24);
        register(new SearchDevCmdHandler(), 25);
        register(new ExternalFlashCmdHandler(), 26, 214);
        register(new DeviceExtendParamCmdHandler(), DeviceExtendParamCmd.OPCODE);
        register(new SmallFileTransferCmdHandler(), 40);
        register(new ReadErrorMsgCmdHandler(), 41);
        register(new ReadFileFromDeviceCmdHandler(), ReadFileFromDeviceCmd.OPCODE);
        register(new TranslationModeCmdHandler(), 52);
        register(new TwsCmdHandler(), 192, 193, 194, 195, 196);
        register(new SettingsMtuCmdHandler(), 209);
        register(new GetDevMD5CmdHandler(), 212);
        register(new GetLowLatencySettingsCmdHandler(), 213);
        register(new SetDevStorageCmdHandler(), 216);
        register(new GetDevConfigureCmdHandler(), 217);
        register(new CustomCmdHandler(), 255);
    }

    private static void register(ICmdHandler handler, int... opCodes) {
        for (int opCode : opCodes) HANDLERS.put(opCode, handler);
    }

    /**
     * The handler of the packet's opcode makes the command; without a handler, a reply is attached
     * to the command it answers and an Auracast command (opcode 53) is read with its common layout.
     */
    public static CommandBase convert2Command(BluetoothDevice device, BasePacket packet) {
        if (packet == null) return null;
        ICmdHandler handler = HANDLERS.get(packet.getOpCode());
        if (handler != null) return handler.parseDataToCmd(device, packet);
        if (packet.getType() == 1) {
            if (packet.getOpCode() != 53) return null;
            AuracastAssistantCmd.Param param = new AuracastAssistantCmd.Param();
            param.parseData(packet.getParamData());
            return new AuracastAssistantCmd(packet.getHasResponse() == 1 ? 2 : 1, param).setOpCodeSn(packet.getOpCodeSn());
        }
        CommandBase command = CommandHelper.getInstance().getCommand(device, packet.getOpCode(), packet.getOpCodeSn());
        if (command instanceof AuracastAssistantCmd) {
            AuracastAssistantCmd.Response response = new AuracastAssistantCmd.Response();
            response.parseData(packet.getParamData());
            ((AuracastAssistantCmd) command).setResponse(response);
        } else if (command instanceof PushMessageCmd) {
            ((PushMessageCmd) command).setResponse(new PushMessageCmd.Response(packet.getParamData()));
        } else if (command instanceof PublicSettingsCmd) {
            PublicSettingsCmd.Response response = new PublicSettingsCmd.Response();
            response.parseData(packet.getParamData());
            ((PublicSettingsCmd) command).setResponse(response);
        } else if (command instanceof QueryPhoneBtInfoCmd) {
            QueryPhoneBtInfoCmd.Response response = new QueryPhoneBtInfoCmd.Response();
            response.parseData(packet.getParamData());
            ((QueryPhoneBtInfoCmd) command).setResponse(response);
        }
        if (command != null) command.setStatus(packet.getStatus());
        return command;
    }

    /**
     * @param type 1 for a command, 0 for a reply; either carries the parameter bytes
     */
    public static BasePacket convert2BasePacket(CommandBase command, int type) {
        if (command == null) return null;
        BasePacket packet = new BasePacket()
                .setType(type)
                .setOpCode(command.getId())
                .setOpCodeSn(command.getOpCodeSn())
                .setStatus(command.getStatus())
                .setHasResponse(type == 1 && command.getType() != 1 ? 1 : 0);
        BaseParameter param = command.getParam();
        byte[] paramData = param == null ? null : param.getParamData();
        if (param != null) packet.setXmOpCode(param.getXmOpCode());
        packet.setParamData(paramData == null ? new byte[0] : paramData);
        return packet;
    }

    public static byte[] packSendBasePacket(BasePacket packet) {
        if (packet == null) return new byte[0];
        byte[] paramData = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        int paramLen = (packet.getType() == 0 ? 1 : 0) + 1 + paramData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD, 0, HEAD.length);
        out.write((packet.getType() << 7) | (packet.getHasResponse() << 6));
        out.write(packet.getOpCode());
        out.write(CHexConver.int2byte2(paramLen), 0, 2);
        if (packet.getType() == 0) out.write(packet.getStatus());
        out.write(packet.getOpCodeSn());
        out.write(paramData, 0, paramData.length);
        out.write(END);
        return out.toByteArray();
    }

    public static void parseTargetInfo(BluetoothDevice device, TargetInfoResponse response, BasePacket packet) {
        if (response == null || packet == null || packet.getStatus() != 0) return;
        response.parseData(packet.getParamData());
    }

    /**
     * [function][attributes...].
     */
    public static void parseSysInfo(SysInfoResponse response, BasePacket packet) {
        byte[] data = packet == null ? null : packet.getParamData();
        if (response == null || data == null || data.length == 0) return;
        response.setFunction(data[0]);
        byte[] attrs = new byte[data.length - 1];
        System.arraycopy(data, 1, attrs, 0, attrs.length);
        response.setAttrs(ParseDataUtil.coverParamDataToAttrBeans(attrs));
    }

    /**
     * LTV entries, one per setting type (ADV_TYPE_*). In the battery entry each of the left, right
     * and case bytes holds the level in bits 0-6 and the charging flag in bit 7.
     */
    public static void parseADVInfo(BluetoothDevice device, ADVInfoResponse response, BasePacket packet) {
        if (response == null || packet == null) return;
        for (LtvData ltv : LtvData.parseLTVData(packet.getParamData())) {
            byte[] value = ltv.getData();
            if (value == null || value.length == 0) continue;
            switch (ltv.getType()) {
                case ADV_TYPE_BATTERY:
                    if (value.length < 3) break;
                    response.setLeftDeviceQuantity(value[0] & 0x7F).setLeftCharging(CHexConver.readBitValue(value[0], 7))
                            .setRightDeviceQuantity(value[1] & 0x7F).setRightCharging(CHexConver.readBitValue(value[1], 7))
                            .setChargingBinQuantity(value[2] & 0x7F).setDeviceCharging(CHexConver.readBitValue(value[2], 7));
                    break;
                case ADV_TYPE_DEVICE_NAME:
                    response.setDeviceName(new String(value, StandardCharsets.UTF_8));
                    break;
                case ADV_TYPE_KEY_SETTINGS:
                    List<ADVInfoResponse.KeySettings> keys = new ArrayList<>();
                    for (int i = 0; i + ADVInfoResponse.KeySettings.LENGTH <= value.length; i += ADVInfoResponse.KeySettings.LENGTH) {
                        keys.add(new ADVInfoResponse.KeySettings().setKeyNum(value[i] & 0xFF)
                                .setAction(value[i + 1] & 0xFF).setFunction(value[i + 2] & 0xFF));
                    }
                    response.setKeySettingsList(keys);
                    break;
                case ADV_TYPE_LED_SETTINGS:
                    List<ADVInfoResponse.LedSettings> leds = new ArrayList<>();
                    for (int i = 0; i + ADVInfoResponse.LedSettings.LENGTH <= value.length; i += ADVInfoResponse.LedSettings.LENGTH) {
                        leds.add(new ADVInfoResponse.LedSettings().setScene(value[i] & 0xFF).setEffect(value[i + 1] & 0xFF));
                    }
                    response.setLedSettingsList(leds);
                    break;
                case ADV_TYPE_MIC_CHANNEL:
                    response.setMicChannel(value[0] & 0xFF);
                    break;
                case ADV_TYPE_WORK_MODE:
                    response.setWorkModel(value[0] & 0xFF);
                    break;
                case ADV_TYPE_PRODUCT_ID:
                    if (value.length < 6) break;
                    response.setVid(CHexConver.bytesToInt(value, 0, 2)).setUid(CHexConver.bytesToInt(value, 2, 2))
                            .setPid(CHexConver.bytesToInt(value, 4, 2));
                    break;
                case ADV_TYPE_IN_EAR:
                    response.setInEarSettings(value[0] & 0xFF);
                    break;
                case ADV_TYPE_LANGUAGE:
                    response.setLanguage(value[0] & 0xFF);
                    break;
                case ADV_TYPE_MODES:
                    response.setModes(value);
                    break;
            }
        }
    }

}
