package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.TranslationResult;

/**
 * description:AI翻译回调
 */
public interface AITranslationCallback {
    /**
     * 开始翻译
     */
    void onStart();

    /**
     * 停止翻译
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onStop(int code, String message);

    /**
     * 翻译错误
     *
     * @param sessionId 序列号
     * @param code    错误码
     * @param message 错误信息
     */
    void onTranslateError(long sessionId, int code, String message);

    /**
     * 翻译结果
     *
     * @param result 翻译结果
     */
    void onTranslateResult(TranslationResult result);
}
