/*
 * Adds sound-effect operations on top of MusicControlImpl: EQ values, fixed-length expand data,
 * dynamic limiter and reverberation parameters, and hearing-assist frequency fitting. Each one
 * sends whatever CommandBuilder produces through the inherited sendRcspCommand. Setters first
 * check their parameter object for null and report a parameter error through the callback without
 * sending anything. Limiter and reverberation parameters are serialized with toData() and routed
 * through setExpandDataInfo with types 2 and 1. getHearingAssistInfo is the only method here that
 * parses a reply: it scans the returned system-info attributes for a type-20 attribute in a framed
 * byte layout and builds a HearingAssistInfo from it.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.device.eq.DynamicLimiterParam;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.ReverberationParam;
import com.jieli.bluetooth.bean.device.hearing.HearingAssistInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequenciesInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingFrequencyInfo;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.rcsp.IEqOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * EQ操作实现类
 */
class EqOpImpl extends MusicControlImpl implements IEqOp {

    public EqOpImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
    }

    @Override
    public void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback) {
        if (eqInfo == null) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            }
            return;
        }
        // The mode int is cast to a byte, so only its low 8 bits reach the command; the dynamic
        // flag and value array are passed as given.
        sendRcspCommand(device, CommandBuilder.buildSetEqValueCmd(eqInfo.isDynamic(), (byte) eqInfo.getMode(), eqInfo.getValue()), new BooleanRcspActionCallback("configEqInfo", callback));
    }


    @Override
    public void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetEqPresetAndEqValueCmd(), new BooleanRcspActionCallback("getEqInfo", callback));
    }

    @Override
    public void getExpandDataInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Reads through the same fixed-length data command family that setExpandDataInfo writes
        // with.
        sendRcspCommand(device, CommandBuilder.buildGetFixedLenDataCmd(), new BooleanRcspActionCallback("getExpandDataInfo", callback));
    }

    @Override
    public void getHearingAssistInfo(BluetoothDevice device, OnRcspActionCallback<HearingAssistInfo> callback) {
        sendRcspCommand(device, CommandBuilder.buildGetHearingAssistInfo(), new CustomRcspActionCallback("getHearingAssistInfo", callback, new CommonResponseParser<HearingAssistInfo>() {
            @Override
            public HearingAssistInfo obtainResult(BluetoothDevice device, CommandBase successResponseCmd) {
                // The reply is read as a GetSysInfoCmd. Only a response with function -1 and a
                // non-null attribute list is searched; anything else returns null.
                SysInfoResponse response = ((GetSysInfoCmd) successResponseCmd).getResponse();
                if (response.getFunction() == -1 && response.getAttrs() != null) {
                    for (AttrBean attr : response.getAttrs()) {
                        byte[] attrData = attr.getAttrData();
                        // Empty attributes and any type other than 20 are skipped, so the first
                        // type-20 attribute that parses fully becomes the result.
                        if (attrData == null || attrData.length == 0 || attr.getType() != 20)
                            continue;
                        //private format
                        //1 byte header + 2 byte length + 1 byte version + 1 byte number + (sizeof(U16) * number)
                        if (attrData.length > 3) {
                            // Byte 0 must equal 80, and the length built by CHexConver.bytesToInt
                            // from bytes 1 and 2 must equal the count of bytes after those three;
                            // otherwise the attribute is skipped.
                            byte header = attrData[0];
                            int length = CHexConver.bytesToInt(attrData[1], attrData[2]);
                            if (header == 80 && length == (attrData.length - 3)) {
                                HearingAssistInfo hearingAssistInfo = new HearingAssistInfo();
                                int index = 3;
                                hearingAssistInfo.setVersion(attrData[index]);
                                index++;
                                // The channel count is read from a signed byte and sets both the
                                // frequency array size and how many bytes are required.
                                int channels = attrData[index];
                                hearingAssistInfo.setChannels(channels);
                                index++;
                                // Worked example: a 9-byte attribute with header 80, length field
                                // 6, a version byte, channels 2 and then 4 bytes gives remain 4
                                // and lengthOfFrequencies 4, which is enough for two values.
                                int remain = attrData.length - index;
                                int lengthOfFrequencies = channels * Short.BYTES;
                                // If there are too few bytes for the declared channel count, this
                                // attribute is logged and skipped, and the loop goes on to later
                                // attributes.
                                if (lengthOfFrequencies > remain) {
                                    JL_Log.d(tag, "getHearingAssistInfo", "Not enough data : " + lengthOfFrequencies + ", " + remain);
                                    continue;
                                }
                                // All remaining bytes are copied, but only the first channels × 2
                                // are decoded; any extra trailing bytes are ignored.
                                byte[] frequenciesBuf = new byte[remain];
                                System.arraycopy(attrData, index, frequenciesBuf, 0, remain);
                                int[] frequencies = new int[channels];
                                // i moves through the buffer two bytes at a time while j fills one
                                // frequency per channel, each decoded from a byte pair by
                                // CHexConver.bytesToInt.
                                for (int i = 0, j = 0; i < lengthOfFrequencies; i += Short.BYTES, j++) {
                                    frequencies[j] = CHexConver.bytesToInt(frequenciesBuf[i], frequenciesBuf[i + 1]);
                                }
                                hearingAssistInfo.setFrequencies(frequencies);
                                return hearingAssistInfo;
                            }
                        }
                    }
                }
                // Reached when no type-20 attribute passed every check.
                return null;
            }
        }));
    }

    @Override
    public void setDynamicLimiterParameter(BluetoothDevice device, DynamicLimiterParam param, OnRcspActionCallback<Boolean> callback) {
        if (param == null) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER, "DynamicLimiterParam is null."));
            }
            return;
        }
        // The limiter uses expand-data type 2; reverberation below uses type 1 through the same
        // path.
        setExpandDataInfo(device, 2, param.toData(), callback);
    }

    @Override
    public void setExpandDataInfo(BluetoothDevice device, int type, byte[] data, OnRcspActionCallback<Boolean> callback) {
        // Type and data are handed to the fixed-length data builder as given.
        sendRcspCommand(device, CommandBuilder.buildSetFixedLenDataCmd(type, data), new BooleanRcspActionCallback("setExpandDataInfo", callback));
    }

    @Override
    public void setHearingAssistFrequencies(BluetoothDevice device, HearingFrequenciesInfo frequenciesInfo, OnRcspActionCallback<Boolean> callback) {
        if (null == frequenciesInfo) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetHearingAssistFrequencies(frequenciesInfo),
                new BooleanRcspActionCallback("setHearingAssistFrequencies", callback));
    }

    @Override
    public void setHearingAssistFrequency(BluetoothDevice device, HearingFrequencyInfo frequencyInfo, OnRcspActionCallback<Boolean> callback) {
        if (frequencyInfo == null) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            }
            return;
        }
        sendRcspCommand(device, CommandBuilder.buildSetHearingAssistFrequency(frequencyInfo), new BooleanRcspActionCallback("setHearingAssistFrequency", callback));
    }

    @Override
    public void setReverberationParameter(BluetoothDevice device, ReverberationParam param, OnRcspActionCallback<Boolean> callback) {
        if (param == null) {
            if (callback != null) {
                callback.onError(device, new BaseError(ErrorCode.SUB_ERR_PARAMETER));
            }
            return;
        }
        setExpandDataInfo(device, 1, param.toData(), callback);
    }

    @Override
    public void stopHearingAssistFitting(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        // Fitting is stopped by sending one frequency setting with channel 0, frequency 0 and both
        // channel switches off, using the same builder as setHearingAssistFrequency.
        sendRcspCommand(device, CommandBuilder.buildSetHearingAssistFrequency(new HearingFrequencyInfo()
                        .setChannel(0x00)
                        .setFrequency(0x00)
                        .setLeftChannelSwitch(false)
                        .setRightChannelSwitch(false)),
                new BooleanRcspActionCallback("stopHearingAssistFitting", callback));
    }
}
