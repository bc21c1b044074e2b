/*
 * Command with a parameter and a plain CommonResponse; it passes 1 as CommandBase's third
 * argument.
 */
package com.jieli.bluetooth.bean.base;

/**
 * 带参数命令类
 */
public class CommandWithParam<P extends BaseParameter> extends CommandBase<P, CommonResponse> {

    public CommandWithParam(int opCode, String name, P parameter) {
        super(opCode, name, 1);
        setParam(parameter);
    }
}
