/*
 * Watch-face action fixed to flag 2, naming the face in use; the path defaults to empty.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 通知使用表盘参数
 */
public class NotifyDialParam extends DialActionParam{

    public NotifyDialParam() {
        this("");
    }

    public NotifyDialParam(String filePath) {
        super(FLAG_NOTIFY_USING_DIAL, filePath);
    }

}
