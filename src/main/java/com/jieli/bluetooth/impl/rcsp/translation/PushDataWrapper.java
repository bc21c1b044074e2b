/*
 * Tracks one audio buffer being pushed to a device: the data, the callback to notify, the send
 * offset and pacing counters. getSendDelay adds each chunk sent to a running total, converts that
 * total into playback time, and compares it with the time elapsed since the first send to decide
 * how long to wait before the next chunk. reset returns every field to its starting state between
 * pushes.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.JL_Log;

class PushDataWrapper {
    /**
     * Starts as empty audio, so isSendAudioData is false until real data is set.
     */
    public AudioData audioData = new AudioData(-1, 2, new byte[0]);
    public OnRcspActionCallback<Boolean> callback;
    public int offset;
    public long startSendTime; //ms
    public long sendDataSize;

    public PushDataWrapper() {
    }

    /**
     * Unlike setAudioData, this also clears the pacing counters, so the next push starts timing
     * from its own first send.
     */
    public void reset() {
        setAudioData(new AudioData(-1, 2, new byte[0]))
                .setCallback(null).setOffset(0);
        startSendTime = 0;
        sendDataSize = 0;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    /**
     * Resets the offset so sending restarts at the first byte, but leaves startSendTime and
     * sendDataSize as they are.
     */
    public PushDataWrapper setAudioData(AudioData audioData) {
        this.audioData = audioData;
        setOffset(0);
        return this;
    }

    public OnRcspActionCallback<Boolean> getCallback() {
        return callback;
    }

    public PushDataWrapper setCallback(OnRcspActionCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public PushDataWrapper setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getDataLen() {
        return audioData.getAudioData().length;
    }

    public boolean isSendAudioData() {
        return audioData.getAudioData().length > 0;
    }

    /**
     * 获取下一次发送音频数据的时间延时
     * @param curMs 当前时间
     * @param increaseSize 增量的发送数据大小
     * @return 单位ms
     */
    public long getSendDelay(long curMs, int increaseSize) {
        // The first call fixes the start time, so the elapsed time is 0 on that call.
        sendDataSize += increaseSize;
        if (startSendTime == 0) {
            startSendTime = curMs;
        }
        long diff = curMs - startSendTime;
        int perSecondSendSize = audioData.getType() == 4 ? 42 : 40;
        // The total is divided per type and then multiplied by 20 ms; for a non-4 type with 4010
        // bytes sent, 4010/40 = 100.25 rounds to 100, giving 2000 ms.
        long duration = Math.round((float) sendDataSize / perSecondSendSize) * 20L;

        // Continuing the example, if 1500 ms have passed since the first send, leftDuration is 500
        // ms.
        long leftDuration = duration - diff; //还多少时间填满缓冲帧

        long maxDuration = BluetoothConstant.DEVICE_MAX_DURATION;
        // The safe threshold is 80% of the device maximum; for example, a maximum of 1000 gives
        // 800.
        long safeDuration = Math.round(maxDuration * 0.8);
        long delay;

        // At or above the maximum it waits half the maximum; between the safe threshold and the
        // maximum it waits leftDuration minus the handling time; otherwise it waits half of that
        // difference; at or below the handling time it sends at once.
        if (leftDuration > BluetoothConstant.HANDLE_DATA_TIME) {
            if (leftDuration >= maxDuration) { //缓冲帧还很多，可以稍微等待一段时间再发送
                delay = maxDuration / 2;
            } else if (leftDuration >= safeDuration) {
                delay = (leftDuration - BluetoothConstant.HANDLE_DATA_TIME);
            } else { //缓冲帧不多，可以先等待帧填满一点点再发送
                delay = (leftDuration - BluetoothConstant.HANDLE_DATA_TIME) / 2;
            }
        } else { //最坏情况，马上发送
            delay = 0;
        }
        JL_Log.d("TranslationImpl", "autoSendData",
                "offset : " + offset
                        + ", sendDataSize : " + sendDataSize
                        + ", delay : " + delay
                        + ", leftDuration : " + leftDuration);
        return delay;
    }

    @Override
    public String toString() {
        return "PushDataWrapper{" +
                "audioData=" + audioData +
                ", offset=" + offset +
                ", startSendTime=" + startSendTime +
                ", sendDataSize=" + sendDataSize +
                '}';
    }
}
