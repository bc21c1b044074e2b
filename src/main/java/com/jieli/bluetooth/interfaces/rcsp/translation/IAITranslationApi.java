package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

/**
 * description:AI翻译
 */
public interface IAITranslationApi {
    /**
     * 开始AI翻译
     *
     * @param mode     对话模式
     * @param callback 回调
     */
    void startTranslating(TranslationMode mode, AITranslationCallback callback);

    /**
     * 写入音频数据
     *
     * @param data 音频数据
     */
    void writeAudio(AudioData data);

    /**
     * 停止AI翻译对话
     */
    void stopTranslating();

    /**
     * 是否正在工作中
     *
     * @return boolean
     */
    boolean isWorking();
}
