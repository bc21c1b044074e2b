/*
 * Watch-face action fixed to flag 1, selecting the face by path; the path defaults to empty.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 设置当前使用的表盘参数
 */
public class SetUsingDialParam extends DialActionParam{

    public SetUsingDialParam() {
        this("");
    }

    public SetUsingDialParam(String filePath) {
        super(FLAG_SET_USING_DIAL, filePath);
    }

}
