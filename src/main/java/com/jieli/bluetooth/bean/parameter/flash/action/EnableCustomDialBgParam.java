/*
 * Watch-face action fixed to flag 4, enabling a custom background; the no-arg form sends an empty
 * path.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 使能自定义表盘背景参数
 */
public class EnableCustomDialBgParam extends DialActionParam{

    public EnableCustomDialBgParam() {
        this("");
    }

    public EnableCustomDialBgParam(String filePath) {
        super(FLAG_ENABLE_CUSTOM_DIAL_BG, filePath);
    }

}
