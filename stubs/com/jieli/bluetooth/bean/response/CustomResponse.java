// Stand-in for the JieLi SDK's CustomResponse (the reply to a custom command), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class CustomResponse extends CommonResponse {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
