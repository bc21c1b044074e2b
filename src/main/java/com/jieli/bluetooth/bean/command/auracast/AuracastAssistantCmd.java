/*
 * Defines the Auracast assistant command frame. A Param carries a one-byte op followed by raw
 * parameter bytes, and a Response uses the same op-plus-body layout. The static build methods each
 * wrap one parameter class from the param package in a new command, so callers choose an operation
 * by factory instead of filling in bytes by hand. Parameter subclasses compute their body bytes in
 * their constructors and pass them to Param, and toData later writes the op and then that body
 * unchanged. parseData reverses this on incoming bytes, and subclasses call it first before
 * decoding the body further.
 */
package com.jieli.bluetooth.bean.command.auracast;

import com.jieli.bluetooth.bean.auracast.AuracastBroadcast;
import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings;
import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.auracast.param.AddSourceParam;
import com.jieli.bluetooth.bean.command.auracast.param.GetOperatingSourceParam;
import com.jieli.bluetooth.bean.command.auracast.param.LoginParam;
import com.jieli.bluetooth.bean.command.auracast.param.ModifyLoginPwdParam;
import com.jieli.bluetooth.bean.command.auracast.param.ReadDeviceStateParam;
import com.jieli.bluetooth.bean.command.auracast.param.RebootParam;
import com.jieli.bluetooth.bean.command.auracast.param.RemoveSourceParam;
import com.jieli.bluetooth.bean.command.auracast.param.ScanParam;
import com.jieli.bluetooth.bean.command.auracast.param.SetAuracastBroadcastSettingsParam;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Auracast Assistant Command
 */
public class AuracastAssistantCmd extends CommandBase<AuracastAssistantCmd.Param, AuracastAssistantCmd.Response> {

    /**
     * Op codes fill the first byte of every Param and Response; the values defined here are 0x01
     * to 0x05 and 0x20 to 0x23.
     */
    public static final int OP_SCAN_AURACAST_BROADCAST = 0x01;
    public static final int OP_NOTIFY_AURCAST_BROADCAST_INFO = 0x02;
    public static final int OP_DEVICE_STATE = 0x03;
    public static final int OP_AURACAST_BROADCAST_CTRL = 0x04;
    public static final int OP_NOTIFY_AURACAST_BROADCAST_STATE = 0x05;
    public static final int OP_DEVICE_LOGIN = 0x20;//设备登陆
    public static final int OP_MODIFY_LOGIN_PASSWORD = 0x21;//修改登陆密码
    public static final int OP_AURACAST_BROADCAST_SETTINGS = 0x22;//Auracast广播设置
    public static final int OP_REBOOT_DEVICE = 0x23;//重启设备
    /**
     * An action code is only meaningful within its op, so one number can mean several things. 0x01
     * is ACTION_SET, ACTION_ADD_SOURCE or ACTION_REBOOT, and 0x02 is ACTION_REMOVE_SOURCE,
     * ACTION_NOTIFY or ACTION_RESET, depending on which op carries it.
     */
    public static final int ACTION_READ = 0x00;//读取
    public static final int ACTION_SET = 0x01;//设置
    public static final int ACTION_ADD_SOURCE = 0x01;//添加广播源
    public static final int ACTION_REMOVE_SOURCE = 0x02;//移除广播源
    public static final int ACTION_NOTIFY = 0x02;//通知
    public static final int ACTION_GET_LISTENING_SOURCE = 0x03;//获取接收的广播源
    public static final int ACTION_SHUTDOWN = 0x00;//关机
    public static final int ACTION_REBOOT = 0x01;//重启
    public static final int ACTION_RESET = 0x02;//复位

    /**
     * Request body: the op is written as one byte and the parameter is appended as is. Subclasses
     * pass their encoded body to the constructor and rely on parseData to split incoming frames
     * the same way.
     */
    public static class Param extends BaseParameter implements IDataOp {
        private int op;
        private byte[] parameter;

        /**
         * The default state is op 0 with an empty body, so toData yields the single byte 00.
         */
        public Param() {
            this(0, new byte[0]);
        }

        public int getOp() {
            return op;
        }

        /**
         * Returns the same bytes as toData, so what is sent is the op byte followed by the
         * parameter, rebuilt from the current fields on each call.
         */
        @Override
        public byte[] getParamData() {
            return toData();
        }

        public byte[] getParameter() {
            return parameter;
        }

        public Param(int op, byte[] parameter) {
            this.op = op;
            this.parameter = parameter;
        }

        /**
         * Converts the first byte into op with CHexConver.byteToInt and copies every remaining
         * byte into parameter. When only the op is present, parameter becomes an empty array
         * rather than null. Returns the number of bytes consumed, which is the whole array, or 0
         * for null or empty input; subclasses treat 0 as failure. For example, 04 01 00 gives op 4
         * and parameter 01 00, and returns 3.
         */
        @Override
        public int parseData(byte[] data) {
            if (null == data || data.length < 1) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.op = CHexConver.byteToInt(buffer.get());
            if (buffer.hasRemaining()) {
                parameter = new byte[buffer.remaining()];
                buffer.get(parameter);
            } else {
                parameter = new byte[0];
            }
            return buffer.position();
        }

        @Override
        public byte[] toData() {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so an op above 255 is
            // cut down to its low byte.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(op);
            // A null or empty parameter yields just the op byte. The IOException declared by
            // write(byte[]) does not arise for an in-memory stream, so it is ignored.
            if (null != parameter && parameter.length > 0) {
                try {
                    baos.write(parameter);
                } catch (IOException e) {/**/}
            }
            return baos.toByteArray();
        }

        @Override
        public String toString() {
            return "Param{" +
                    "op=" + op +
                    ", parameter=" + CHexConver.byte2HexStr(parameter) +
                    '}';
        }
    }

    /**
     * Reply body that mirrors Param: one op byte followed by responseData.
     */
    public static class Response extends CommonResponse implements IDataOp {
        private int op;
        private byte[] responseData;

        public Response() {
            this(0, new byte[0]);
        }

        public int getOp() {
            return op;
        }

        public byte[] getResponseData() {
            return responseData;
        }

        public Response(int op, byte[] responseData) {
            this.op = op;
            this.responseData = responseData;
        }

        @Override
        public int parseData(byte[] data) {
            if (null == data || data.length < 1) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The whole frame, including the op byte, is handed to setRawData before any
            // splitting, so the CommonResponse base keeps the input as received.
            setRawData(data);
            this.op = CHexConver.byteToInt(buffer.get());
            if (buffer.hasRemaining()) {
                responseData = new byte[buffer.remaining()];
                buffer.get(responseData);
            } else {
                responseData = new byte[0];
            }
            return buffer.position();
        }

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(op);
            if (null != responseData && responseData.length > 0) {
                try {
                    baos.write(responseData);
                } catch (IOException e) {/**/}
            }
            return baos.toByteArray();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "op=" + op +
                    ", responseData=" + CHexConver.byte2HexStr(responseData) +
                    '}';
        }
    }

    /**
     * Each build method creates the matching parameter object, whose constructor has already
     * encoded the body, and wraps it using the default-type constructor.
     */
    public static AuracastAssistantCmd buildScanAuracastBroadcastCmd(int timeout) {
        ScanParam param = new ScanParam(timeout);
        return new AuracastAssistantCmd(param);
    }

    /**
     * dataTypes go to ReadDeviceStateParam for encoding; calling with no arguments passes an empty
     * array.
     */
    public static AuracastAssistantCmd buildReadDeviceStateCmd(int ... dataTypes) {
        ReadDeviceStateParam param = new ReadDeviceStateParam(dataTypes);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildLoginCmd(String loginPassword) {
        LoginParam param = new LoginParam(loginPassword);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildModifyLoginPwdCmd(String oldPassword, String newPassword) {
        ModifyLoginPwdParam param = new ModifyLoginPwdParam(oldPassword, newPassword);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildSetAuracastBroadcastSettingsCmd(TransmitterSettings settings) {
        SetAuracastBroadcastSettingsParam param = new SetAuracastBroadcastSettingsParam(settings);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildAddSourceCmd(AuracastBroadcast target) {
        AddSourceParam param = new AddSourceParam(target);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildRemoveSourceCmd() {
        RemoveSourceParam param = new RemoveSourceParam();
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildGetOperatingSourceCmd() {
        GetOperatingSourceParam param = new GetOperatingSourceParam();
        return new AuracastAssistantCmd(param);
    }

    /**
     * Shutdown, reboot and reset all use RebootParam and differ only in the action value: 0, 1 or
     * 2.
     */
    public static AuracastAssistantCmd buildShutdownCmd() {
        RebootParam param = new RebootParam(ACTION_SHUTDOWN);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildRebootCmd() {
        RebootParam param = new RebootParam(ACTION_REBOOT);
        return new AuracastAssistantCmd(param);
    }

    public static AuracastAssistantCmd buildResetCmd() {
        RebootParam param = new RebootParam(ACTION_RESET);
        return new AuracastAssistantCmd(param);
    }

    /**
     * Uses type 2 when the caller does not supply one.
     */
    public AuracastAssistantCmd(Param parameter) {
        this(2, parameter);
    }

    /**
     * Passes the fixed value 53 and the command name to CommandBase along with type, then installs
     * the parameter that supplies the frame body.
     */
    public AuracastAssistantCmd(int type, Param parameter) {
        super(53, "AuracastAssistantCmd", type);
        setParam(parameter);
    }
}
