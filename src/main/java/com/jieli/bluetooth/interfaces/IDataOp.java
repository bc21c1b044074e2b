package com.jieli.bluetooth.interfaces;

/**
 * 数据操作接口
 */
public interface IDataOp {

    /**
     * 解析数据接口
     * @return  0:解析正常  非0：有异常
     */
    int parseData(byte[] data);

    /**
     * 转化成字节数组接口
     * @return 字节数组
     */
    byte[] toData();
}
