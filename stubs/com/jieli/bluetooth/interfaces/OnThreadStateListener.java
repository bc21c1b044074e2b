// Stand-in for the JieLi SDK's OnThreadStateListener (a worker thread's start and end), written from its callers.
package com.jieli.bluetooth.interfaces;

public interface OnThreadStateListener {

    void onStart(long id, String name);

    void onEnd(long id, String name);
}
