/*
 * Watch-face action fixed to flag 3, fetching extra info on the current face; the path defaults to
 * empty.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 获取当前使用的表盘外部信息参数
 */
public class GetDialExternalInfoParam extends DialActionParam{

    public GetDialExternalInfoParam() {
        this("");
    }

    public GetDialExternalInfoParam(String filePath) {
        super(FLAG_GET_DIAL_EXTERNAL_INFO, filePath);
    }

}
