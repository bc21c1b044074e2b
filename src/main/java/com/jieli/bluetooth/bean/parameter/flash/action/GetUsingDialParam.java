/*
 * Watch-face action fixed to flag 0, always sent with an empty path.
 */
package com.jieli.bluetooth.bean.parameter.flash.action;

/**
 * 获取当前使用的表盘参数
 */
public class GetUsingDialParam extends DialActionParam{

    public GetUsingDialParam() {
        super(FLAG_GET_USING_DIAL, "");
    }

}
