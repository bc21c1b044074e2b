/*
 * Deprecated reply listener for asynchronous commands that do not name a device.
 */
package com.jieli.bluetooth.interfaces.bluetooth;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

/**
 * 命令回调接口
 */
@Deprecated
public interface CommandCallback {


    /**
     * 获取到命令应答结果
     * @param command   应答的命令
     */
    @Deprecated
    void onCommandResponse(CommandBase command);

    /**
     * Receives the command's error with no device, unlike RcspCommandCallback.
     */
    @Deprecated
    void onErrCode(BaseError error);

}
