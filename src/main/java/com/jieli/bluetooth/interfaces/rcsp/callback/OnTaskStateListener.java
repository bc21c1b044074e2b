package com.jieli.bluetooth.interfaces.rcsp.callback;

/**
 * 任务状态监听器
 */
public interface OnTaskStateListener{

    /**
     * 操作开始
     */
    void onStart();

    /**
     * 操作失败
     * @param code   错误码
     * @param message 错误信息
     */
    void onError(int code, String message);

    /**
     * 操作被取消
     * @param cancelCode 取消原因
     */
    void onCancel(int cancelCode);

    /**
     * 进度变化回调
     * @param progress 进度值
     */
    void onProgress(int progress);

    /**
     * 停止操作
     */
    void onStop();
}
