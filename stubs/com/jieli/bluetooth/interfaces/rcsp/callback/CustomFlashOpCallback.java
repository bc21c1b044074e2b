// Stand-in for the JieLi SDK's CustomFlashOpCallback (external flash replies checked for their result), written from its callers.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.response.flash.ExternalFlashIOCtrlResponse;

/**
 * Like CustomRcspActionCallback, and a flash reply whose result is not 0 is an error as well.
 */
public class CustomFlashOpCallback<T> extends CustomRcspActionCallback<T> {

    public CustomFlashOpCallback(String className, String method, OnRcspActionCallback<T> callback, IResponseParser<T> parser) {
        super(className, method, callback, parser);
    }

    @Override
    public void onCommandResponse(BluetoothDevice device, CommandBase command) {
        if (command != null && command.getStatus() == 0) {
            CommonResponse response = command.getResponse();
            if (response instanceof ExternalFlashIOCtrlResponse && ((ExternalFlashIOCtrlResponse) response).getResult() != 0) {
                onErrCode(device, BaseError.buildResponseBadResult(((ExternalFlashIOCtrlResponse) response).getResult(), command.getId()));
                return;
            }
        }
        super.onCommandResponse(device, command);
    }
}
