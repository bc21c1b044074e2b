/*
 * Holds the timeout and broadcast-filter flag for an Auracast scan; the timeout is fixed at
 * construction, while the filter starts on and can be changed through a chainable setter.
 */
package com.jieli.bluetooth.bean.auracast;

public class ScanOption {

    private final long timeout;
    private boolean isFilterBroadcast;

    public ScanOption() {
        // The default timeout works out to 10 * 60 * 80 = 48000.
        this(10 * 60 * 80);
    }

    public ScanOption(long timeout) {
        this.timeout = timeout;
        isFilterBroadcast = true;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isFilterBroadcast() {
        return isFilterBroadcast;
    }

    public ScanOption setFilterBroadcast(boolean filterBroadcast) {
        isFilterBroadcast = filterBroadcast;
        return this;
    }

    @Override
    public String toString() {
        return "ScanOption{" +
                "timeout=" + timeout +
                ", isFilterBroadcast=" + isFilterBroadcast +
                '}';
    }
}
