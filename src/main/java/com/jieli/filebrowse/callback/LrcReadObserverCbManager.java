/*
 * Acts as an LrcReadObserver that relays each lyric-read callback by wrapping it as an action on
 * an LrcReadObserver and handing it to the inherited postCbEvent, with the base built from the
 * given Handler.
 */
package com.jieli.filebrowse.callback;

import android.os.Handler;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

public class LrcReadObserverCbManager extends CbBasicHelper<LrcReadObserver> implements LrcReadObserver {
    public LrcReadObserverCbManager(Handler handler) {
        super(handler);
    }

    @Override
    public void onLrcReadFailed(int e) {
        // The lambda captures the code e and passes it on unchanged.
        postCbEvent(lrcReadObserver -> lrcReadObserver.onLrcReadFailed(e));
    }

    @Override
    public void onLrcReadStart() {
        postCbEvent(LrcReadObserver::onLrcReadStart);
    }

    @Override
    public void onLrcReadStop(String path) {
        // The lambda captures path as given, null included.
        postCbEvent(lrcReadObserver -> lrcReadObserver.onLrcReadStop(path));
    }

}
