/*
 * Carries an error as a main code plus a sub-code and message, along with optional context from
 * the command it came from: opcode, sequence number sn and a raw reason value. Constructors
 * default the main code to 0, and when no message is given they look the text up from the
 * sub-code. Setters return the same instance, so the two static builders can fill the context
 * fields in one chain. The builders turn a bad response result or a bad response status into a
 * communication error.
 */
package com.jieli.bluetooth.bean.base;

import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;

/**
 * 基础错误类
 */
public class BaseError {
    private int code;
    private int subCode;
    private String message;
    private int opCode;
    private int sn;
    private int reason;

    public BaseError() {
    }

    /**
     * The message is derived from subCode through ErrorCode.code2Msg, not from code.
     */
    public BaseError(int code, int subCode){
        this(code, subCode, ErrorCode.code2Msg(subCode));
    }

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    /**
     * Leaves the main code at 0, so only the sub-code identifies the error.
     */
    public BaseError(int subCode, String message) {
        this(0, subCode, message);
    }

    public BaseError(int subCode){
        this(0, subCode);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getReason() {
        return reason;
    }

    public int getSn() {
        return sn;
    }

    public int getSubCode() {
        return subCode;
    }

    public BaseError setCode(int code) {
        this.code = code;
        return this;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public BaseError setReason(int reason) {
        this.reason = reason;
        return this;
    }

    public BaseError setSn(int sn) {
        this.sn = sn;
        return this;
    }

    public BaseError setSubCode(int subCode) {
        this.subCode = subCode;
        return this;
    }

    /**
     * Sets reason to the raw result and fills opCode, but leaves sn at 0; the message appends
     * result and opcode to the sub-code text.
     */
    public static BaseError buildResponseBadResult(int result, int opcode) {
        return new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_RESPONSE_BAD_RESULT,
                        CommonUtil.formatString("%s. result : %d, opcode : %d.",
                                ErrorCode.code2Msg(ErrorCode.SUB_ERR_RESPONSE_BAD_RESULT), result, opcode))
                .setOpCode(opcode).setReason(result);
    }

    /**
     * Unlike the bad-result builder, this one also records sn, stores the status as reason, and
     * renders the status in the message through BluetoothUtil.printResponseStatus.
     */
    public static BaseError buildResponseBadStatus(int status, int opcode, int sn) {
        return new BaseError(ErrorCode.ERR_COMMUNICATION, ErrorCode.SUB_ERR_RESPONSE_BAD_STATUS,
                CommonUtil.formatString("%s. %s, opcode : %d.",
                        ErrorCode.code2Msg(ErrorCode.SUB_ERR_RESPONSE_BAD_STATUS), BluetoothUtil.printResponseStatus(status),
                        opcode)).setOpCode(opcode).setSn(sn).setReason(status);
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + CommonUtil.formatInt(opCode) +
                ", sn=" + CommonUtil.formatInt(sn) +
                ", message='" + message + '\'' +
                ", reason=" + reason +
                '}';
    }
}
