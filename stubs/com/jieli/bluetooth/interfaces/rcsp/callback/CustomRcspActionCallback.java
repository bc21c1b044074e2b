// Stand-in for the JieLi SDK's CustomRcspActionCallback (turns a command reply into a typed result), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * A reply with status 0 goes through the parser to onSuccess; any other status, or a parser code
 * other than 0, goes to onError.
 */
public class CustomRcspActionCallback<T> implements RcspCommandCallback {
    private final String tag;
    private final String method;
    private final OnRcspActionCallback<T> callback;
    private final IResponseParser<T> parser;

    public CustomRcspActionCallback(String method, OnRcspActionCallback<T> callback, IResponseParser<T> parser) {
        this("RcspActionCallback", method, callback, parser);
    }

    /**
     * @param tag log tag of the caller
     */
    public CustomRcspActionCallback(String tag, String method, OnRcspActionCallback<T> callback, IResponseParser<T> parser) {
        this.tag = tag;
        this.method = method;
        this.callback = callback;
        this.parser = parser;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public void onCommandResponse(BluetoothDevice device, CommandBase command) {
        if (command == null) {
            onErrCode(device, new BaseError(3, 12293));
            return;
        }
        if (command.getStatus() != 0) {
            onErrCode(device, BaseError.buildResponseBadStatus(command.getStatus(), command.getId(), command.getOpCodeSn()));
            return;
        }
        int code = parser == null ? 0 : parser.hasResult(device, command);
        if (code != 0) {
            onErrCode(device, new BaseError(code).setOpCode(command.getId()).setSn(command.getOpCodeSn()));
            return;
        }
        T result = parser == null ? null : parser.obtainResult(device, command);
        JL_Log.d(tag, method, "onSuccess : " + result);
        if (callback != null) callback.onSuccess(device, result);
    }

    @Override
    public void onErrCode(BluetoothDevice device, BaseError error) {
        JL_Log.w(tag, method, "onError : " + error);
        if (callback != null) callback.onError(device, error);
    }
}
