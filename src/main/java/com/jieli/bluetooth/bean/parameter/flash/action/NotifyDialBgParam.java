/*
 * Watch-face action fixed to flag 6, notifying the background in use; the path defaults to empty.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 通知使用表盘背景参数
 */
public class NotifyDialBgParam extends DialActionParam{

    public NotifyDialBgParam() {
        this("");
    }

    public NotifyDialBgParam(String filePath) {
        super(FLAG_NOTIFY_USING_DIAL_BG, filePath);
    }

}
