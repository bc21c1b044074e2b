package com.jieli.bluetooth.interfaces.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

/**
 * Translation session for a single device, which getDevice returns. Because of that, unlike the
 * charging case API, none of its methods take a device argument. isInit reflects whether the
 * device has finished initialization. getTranslationMode returns the mode already held locally,
 * while requestTranslationMode queries the device and answers asynchronously. enterMode takes its
 * own TranslationCallback, separate from the callbacks registered through addTranslationCallback.
 * exitMode reports an Integer result. destroy ends the session as a whole, as opposed to exitMode,
 * which only leaves the current translation mode.
 */
public interface ITranslationOp {

    /**
     * 获取设备
     * @return BluetoothDevice
     */
    BluetoothDevice getDevice();

    /**
     * 设备是否完成初始化
     * @return boolean
     */
    boolean isInit();

    /**
     * 是否正在工作中
     * @return boolean
     */
    boolean isWorking();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 是否支持翻译功能
     *
     * @return boolean
     */
    boolean isSupportTranslation();

    /**
     * 是否支持同传双向模式，支持A2DP音频输出可选
     * @return boolean
     */
    boolean isSupportCallTranslationWithStereo();

    /**
     * 是否使用A2DP音频输出
     * @return boolean
     */
    boolean isUseA2DPPlay();

    /**
     * 请求当前设备正在使用的翻译模式
     * @param callback OnRcspActionCallback
     */
    void requestTranslationMode(OnRcspActionCallback<TranslationMode> callback);

    /**
     * 获取当前设备已处在的翻译模式信息
     * @return TranslationMode
     */
    TranslationMode getTranslationMode();

    /**
     * 进入翻译模式
     *
     * @param mode     翻译模式
     * @param callback TranslationCallback
     */
    void enterMode(TranslationMode mode, TranslationCallback callback);

    /**
     * 写入音频数据
     *
     * @param audioData AudioData
     * @param callback  OnRcspActionCallback
     */
    void writeAudioData(AudioData audioData, OnRcspActionCallback<Boolean> callback);

    /**
     * 退出翻译模式
     * @param callback OnRcspActionCallback
     */
    void exitMode(OnRcspActionCallback<Integer> callback);

    /**
     * 添加翻译回调
     * @param callback TranslationCallback
     */
    void addTranslationCallback(TranslationCallback callback);

    /**
     * 移除翻译回调
     * @param callback TranslationCallback
     */
    void removeTranslationCallback(TranslationCallback callback);

}
