// Stand-in for the JieLi SDK's LrcReadObserver (lyrics read from the device), written from its callers.
package com.jieli.filebrowse.interfaces.lrc;

public interface LrcReadObserver {

    void onLrcReadStart();

    void onLrcReadStop(String path);

    void onLrcReadFailed(int code);
}
