package com.jieli.bluetooth.interfaces.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

/**
 * description:翻译回调
 */
public interface TranslationCallback {
    /**
     * 翻译模式改变
     * @param device 设备
     * @param mode 当前翻译模式
     */
    void onModeChange(BluetoothDevice device, TranslationMode mode);

    /**
     * 收到音频数据
     * @param device 设备
     * @param audioData 音频数据
     */
    void onReceiveAudioData(BluetoothDevice device, AudioData audioData);

    /**
     * 翻译错误
     * @param device 设备
     * @param code  错误码
     * @param message 错误描述
     */
    void onError(BluetoothDevice device, int code, String message);
}
