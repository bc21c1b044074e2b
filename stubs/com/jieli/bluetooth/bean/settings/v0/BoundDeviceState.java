// Stand-in for the JieLi SDK's BoundDeviceState (setting function 5: the devices bound to the charging case), written from its callers.
package com.jieli.bluetooth.bean.settings.v0;

/**
 * The state is kept as the bytes the device sent.
 */
public class BoundDeviceState extends SettingFunction {

    public BoundDeviceState(int op, byte[] state) {
        super(5, 0, op, state);
    }

    public BoundDeviceState(byte[] data) {
        super(data);
    }

    public byte[] getState() {
        return getPayload();
    }
}
