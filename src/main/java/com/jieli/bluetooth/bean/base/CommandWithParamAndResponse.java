/*
 * Command with a parameter and a caller-chosen response type; it passes 2 as CommandBase's third
 * argument.
 */
package com.jieli.bluetooth.bean.base;

/**
 * 带有参数和响应命令类
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandBase<P, R> {

    public CommandWithParamAndResponse(int opCode, String name, P parameter) {
        super(opCode, name, 2);
        setParam(parameter);
    }
}
