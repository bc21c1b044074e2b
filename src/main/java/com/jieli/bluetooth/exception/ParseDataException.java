/*
 * Signals a failure while parsing protocol data, carrying a numeric code and an explanation that
 * are both folded into the exception message. The one-argument constructor maps the local codes
 * through resolveErrorCode, then looks up the text with ErrorCode.code2Msg.
 */
package com.jieli.bluetooth.exception;

import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.utils.CommonUtil;

/**
 * <p>
 * 功能描述：协议数据解析异常
 * </p>
 */
public class ParseDataException extends Exception {
    public static final int ERROR_DATA_FORMAT = -1;
    public static final int ERROR_DATA_TYPE = -2;
    private final int code;
    private final String explain;

    public ParseDataException(int errorCode) {
        this(resolveErrorCode(errorCode), ErrorCode.code2Msg(resolveErrorCode(errorCode)));
    }

    public ParseDataException(int code, String explain) {
        super(CommonUtil.formatString("code : %d, explain : %s", code, explain));
        this.code = code;
        this.explain = explain;
    }

    public int getCode() {
        return code;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * Any value other than ERROR_DATA_FORMAT or ERROR_DATA_TYPE, including codes already taken
     * from ErrorCode, falls back to SUB_ERR_PARSE_DATA; e.g. -2 becomes
     * SUB_ERR_DATA_TYPE_NOT_MATCH.
     */
    public static int resolveErrorCode(int errorCode) {
        switch (errorCode) {
            case ERROR_DATA_FORMAT:
                return ErrorCode.SUB_ERR_DATA_FORMAT;
            case ERROR_DATA_TYPE:
                return ErrorCode.SUB_ERR_DATA_TYPE_NOT_MATCH;
            default:
                break;
        }
        return ErrorCode.SUB_ERR_PARSE_DATA;
    }
}
