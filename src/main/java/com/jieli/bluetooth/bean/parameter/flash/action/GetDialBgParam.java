/*
 * Watch-face action fixed to flag 5, reading the background; the path defaults to empty.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 获取表盘背景参数
 */
public class GetDialBgParam extends DialActionParam{

    public GetDialBgParam() {
        this("");
    }

    public GetDialBgParam(String filePath) {
        super(FLAG_GET_DIAL_BG, filePath);
    }

}
