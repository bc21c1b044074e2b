/*
 * Setting function that carries a tone-replacement Param. When it parses a received frame, it
 * picks the Param subtype from the function's op code.
 */
package com.jieli.bluetooth.bean.settings.v0.tone;

import android.os.Parcel;

import com.jieli.bluetooth.bean.settings.v0.SettingFunction;

public class ReplaceToneFunction extends SettingFunction {

    private Param param;

    public ReplaceToneFunction(int op, Param param) {
        // A null param sends an empty payload.
        super(6, 0, op, param == null ? new byte[0] : param.getPayload());
        this.param = param;
    }

    public ReplaceToneFunction(byte[] data) {
        super(data);
    }

    public Param getParam() {
        return param;
    }

    @Override
    public int parseData(byte[] data) {
        int len = super.parseData(data);
        // Nothing consumed by the base parse means there is no payload to decode.
        if (len == 0) return len;
        byte[] payload = getPayload();
        // An empty payload leaves param as it was.
        if (payload.length == 0) return len;
        // Op 0 becomes an EndParam, op 1 a StartParam, and any other op a plain Param holding the
        // raw bytes.
        switch (getOp()) {
            case Param.OP_END:
                param = new EndParam(payload);
                break;
            case Param.OP_START:
                param = new StartParam(payload);
                break;
            default:
                param = new Param(getOp(), payload);
                break;
        }
        return len;
    }

    @Override
    public String toString() {
        return "ReplaceToneFunction{" +
                "param=" + param +
                '}';
    }

    public ReplaceToneFunction(Parcel in) {
        super(in);
    }
}
