/*
 * Keeps a list of listeners, free of duplicates when added through addCallback, and delivers
 * events to them either inline or through a Handler. postCbEvent takes a lambda that calls one
 * listener method and wraps it in a CallbackRunnable. That runnable holds the live list, so a
 * listener added or removed before a posted event runs changes who receives it. release empties
 * the list and cancels pending posts.
 */
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调管理的基础辅助类
 */
public class CbBasicHelper<T> {
    public final List<T> callbacks;
    public final Handler handler;

    public CbBasicHelper() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * 构造方法
     * @param handler 用于在主线程中执行回调
     */
    public CbBasicHelper(Handler handler) {
        this.callbacks = new ArrayList<>();
        this.handler = handler;
    }

    public boolean addCallback(T callback) {
        if (callback == null) return false;
        // Returns true both when the listener is newly added and when an equal one is already
        // present, so false comes only from a null argument.
        boolean isContain = callbacks.contains(callback);
        if (!isContain) {
            return callbacks.add(callback);
        }
        return isContain;
    }

    public void postCbEvent(ICallbackHandler<T> callbackHandler) {
        postCbEvent(callbackHandler, true);
    }

    public void postCbEvent(ICallbackHandler<T> callbackHandler, boolean isPost) {
        if (callbackHandler == null) return;
        Runnable runnable = new CallbackRunnable<>(callbacks, callbackHandler);
        if (isPost) {
            // The comparison is against the main Looper's thread, not the handler's Looper, so on
            // the main thread the event runs inline even if the handler belongs to another thread.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                //主线程中直接执行
                runnable.run();
            } else {
                handler.post(runnable);
            }
        } else {
            runnable.run();
        }
    }

    public void release() {
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean removeCallback(T callback) {
        if (callback == null || callbacks.isEmpty()) return false;
        return callbacks.remove(callback);
    }

    public interface ICallbackHandler<T> {
        void onCallback(T callback);
    }

    public static class CallbackRunnable<T> implements Runnable {
        public final List<T> callbacks;
        public final ICallbackHandler<T> callbackHandler;

        public CallbackRunnable(List<T> callbacks, ICallbackHandler<T> callbackHandler) {
            this.callbacks = callbacks;
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void run() {
            if (null == callbackHandler) return;
            if (callbacks.isEmpty()) return;

            // Iterating a copy lets a listener add or remove listeners during dispatch without a
            // ConcurrentModificationException. Such changes take effect from the next event.
            List<T> cacheList = new ArrayList<>(callbacks);
            for (T cb : cacheList) {
                callbackHandler.onCallback(cb);
            }
        }
    }
}
