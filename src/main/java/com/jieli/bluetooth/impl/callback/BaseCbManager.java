/*
 * Keeps a list of listeners of one type and hands each event to all of them. Subclasses wrap an
 * event as a CallbackImpl, and callbackEvent turns it into a CallbackRunnable. That runnable runs
 * at once or is posted to the handler, which uses the main looper by default. release empties the
 * list and drops pending posts.
 */
package com.jieli.bluetooth.impl.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 回调管理
 */
abstract class BaseCbManager<T> {
    private final Handler handler;
    private final ArrayList<T> listeners = new ArrayList<>();

    public BaseCbManager() {
        this(new Handler(Looper.getMainLooper()));
    }

    public BaseCbManager(Handler handler) {
        this.handler = handler;
    }

    public boolean addListener(T listener) {
        if (listener == null) return false;
        // A listener that is already registered is not added twice, but the call still reports
        // success.
        if (listeners.contains(listener)) return true;
        return listeners.add(listener);
    }

    public void callbackEvent(CallbackImpl<T> callback) {
        callbackEvent(callback, true);
    }

    /**
     * With flag false the event runs on the calling thread. With flag true it is posted only when
     * the caller is off the main thread, and otherwise runs synchronously.
     */
    public void callbackEvent(CallbackImpl<T> callback, boolean flag) {
        if (callback == null) return;
        Runnable runnable = new CallbackRunnable(callback);
        if (flag) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    public void release() {
        listeners.clear();
        // A null token removes every pending runnable, so events queued before release are never
        // delivered.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean removeListener(T listener) {
        if (listener == null || listeners.isEmpty()) return false;
        return this.listeners.remove(listener);
    }

    public class CallbackRunnable implements Runnable {
        private final CallbackImpl<T> callback;

        public CallbackRunnable(CallbackImpl<T> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null && !listeners.isEmpty()) {
                // The copy is taken when the runnable runs, not when it is posted, so a listener
                // removed in between is skipped. Listeners may also add or remove themselves
                // during the loop.
                ArrayList<T> tempList = new ArrayList<>(listeners);
                for (T item : tempList) {
                    callback.onCallback(item);
                }
            }
        }

    }

    public interface CallbackImpl<T> {
        void onCallback(T listener);
    }
}
