// Stand-in for the JieLi SDK's FunctionResource (setting function 4: the screen saver, boot animation or wallpaper in use), written from its callers.
package com.jieli.bluetooth.bean.settings.v0;

/**
 * Op 0 reads and op 1 sets; the payload is [sub function][resource info]. Sub function 1 is the
 * screen saver, 2 the boot animation, 3 the wallpaper.
 */
public class FunctionResource extends SettingFunction {
    private int subFunction;
    private ResourceInfo resourceInfo;

    public FunctionResource(int op, int subFunction, ResourceInfo resourceInfo) {
        super(4, 0, op, payload(subFunction, resourceInfo));
        this.subFunction = subFunction;
        this.resourceInfo = resourceInfo;
    }

    public FunctionResource(byte[] data) {
        super(data);
        byte[] payload = getPayload();
        if (payload.length > 0) {
            subFunction = payload[0] & 0xFF;
            byte[] info = new byte[payload.length - 1];
            System.arraycopy(payload, 1, info, 0, info.length);
            resourceInfo = ResourceInfo.parse(info);
        }
    }

    private static byte[] payload(int subFunction, ResourceInfo resourceInfo) {
        byte[] info = resourceInfo == null ? new byte[0] : resourceInfo.toData();
        byte[] payload = new byte[1 + info.length];
        payload[0] = (byte) subFunction;
        System.arraycopy(info, 0, payload, 1, info.length);
        return payload;
    }

    public int getSubFunction() {
        return subFunction;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }
}
