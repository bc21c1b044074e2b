package com.jieli.bluetooth.interfaces.rcsp.callback;

/**
 * 自适应降噪状态监听器
 */
public interface OnAdaptiveANCListener {
    /**
     * 检测开始回调
     */
    void onStart();

    /**
     * 检测结束回调
     * @param result 结果
     */
    void onFinish(int result);
}
