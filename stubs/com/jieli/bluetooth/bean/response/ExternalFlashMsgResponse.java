// Stand-in for the JieLi SDK's ExternalFlashMsgResponse (the external flash info), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * [flash size 4][free size 4]; the rest is kept raw.
 */
public class ExternalFlashMsgResponse extends CommonResponse {
    private int flashSize;
    private int freeSize;

    /**
     * @return the bytes read, 0 when fewer than 8 are given
     */
    public int parseData(byte[] data) {
        if (data == null || data.length < 8) return 0;
        flashSize = CHexConver.bytesToInt(data, 0, 4);
        freeSize = CHexConver.bytesToInt(data, 4, 4);
        return data.length;
    }

    public int getFlashSize() {
        return flashSize;
    }

    public int getFreeSize() {
        return freeSize;
    }
}
