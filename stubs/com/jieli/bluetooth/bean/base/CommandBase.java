// Stand-in for the JieLi SDK's CommandBase (an RCSP command with its parameter and reply), written from its callers.
package com.jieli.bluetooth.bean.base;

import java.util.Objects;

public class CommandBase<P extends BaseParameter, R extends CommonResponse> {
    private final int id;
    private final String name;
    /** 1: parameter and no reply, 2: parameter and reply, 3: reply only. */
    private final int type;
    private int opCodeSn;
    private int status;
    private P param;
    private R response;

    public CommandBase(int opCode, String name, int type) {
        this.id = opCode;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public CommandBase<P, R> setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public CommandBase<P, R> setStatus(int status) {
        this.status = status;
        return this;
    }

    public P getParam() {
        return param;
    }

    public CommandBase<P, R> setParam(P param) {
        this.param = param;
        return this;
    }

    public R getResponse() {
        return response;
    }

    public CommandBase<P, R> setResponse(R response) {
        this.response = response;
        return this;
    }

    /** A command carries a reply only once the device has answered it. */
    public boolean isResponseCmd() {
        return response != null;
    }

    /** The device repeats a command with the same opcode and sn when it gets no answer. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommandBase)) return false;
        CommandBase<?, ?> that = (CommandBase<?, ?>) o;
        return id == that.id && opCodeSn == that.opCodeSn && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, opCodeSn, type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "opCode=" + id +
                ", sn=" + opCodeSn +
                ", status=" + status +
                ", param=" + param +
                ", response=" + response +
                '}';
    }
}
