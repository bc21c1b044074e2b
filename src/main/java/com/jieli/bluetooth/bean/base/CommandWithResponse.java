/*
 * Command without a parameter object but with a typed response; it passes 3 to CommandBase.
 */
package com.jieli.bluetooth.bean.base;

/**
 * 带有响应命令类
 */
public class CommandWithResponse<R extends CommonResponse> extends CommandBase<BaseParameter, R> {

    public CommandWithResponse(int opCode, String name) {
        super(opCode, name, 3);
    }
}
