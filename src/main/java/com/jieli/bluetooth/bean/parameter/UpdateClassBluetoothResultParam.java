/*
 * Wraps a Peripherals object for a result report and uses its toData output as the parameter data.
 * Unlike the setters in the other parameter classes here, setPeripherals returns void, so it
 * cannot be chained.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.Peripherals;
import com.jieli.bluetooth.bean.base.BaseParameter;

/**
 * 升级结果上报参数
 */
public class UpdateClassBluetoothResultParam extends BaseParameter {

    private Peripherals peripherals;

    public UpdateClassBluetoothResultParam(Peripherals peripherals) {
        this.peripherals = peripherals;
    }

    @Override
    public byte[] getParamData() {
        // With no peripherals set, an empty array is returned instead of throwing, so the command
        // carries no parameter bytes.
        if (peripherals == null) {
            return new byte[0];
        }
        return peripherals.toData();
    }

    /**
     * 获取 peripherals
     *
     * @return peripherals
     */
    public Peripherals getPeripherals() {
        return peripherals;
    }

    /**
     * 设置 peripherals
     *
     * @param peripherals peripherals
     */
    public void setPeripherals(Peripherals peripherals) {
        this.peripherals = peripherals;
    }

    @Override
    public String toString() {
        return "UpdateClassBluetoothResultParam{" +
                "classBluetooth=" + peripherals +
                '}';
    }
}
