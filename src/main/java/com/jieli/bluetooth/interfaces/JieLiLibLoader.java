package com.jieli.bluetooth.interfaces;

/**
 * 杰理加载so库接口类
 */
public interface JieLiLibLoader {
    /**
     * 加载动态链接库
     * @param libName   库名
     * @throws UnsatisfiedLinkError 链接错误
     * @throws SecurityException    安全异常
     */
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
