// Stand-in for the JieLi SDK's BatteryInfo (the battery level of the connected device), written from its callers.
package com.jieli.bluetooth.bean.device.status;

public class BatteryInfo {
    private int battery;
    private boolean charging;

    public int getBattery() {
        return battery;
    }

    public BatteryInfo setBattery(int battery) {
        this.battery = battery;
        return this;
    }

    public boolean isCharging() {
        return charging;
    }

    public BatteryInfo setCharging(boolean charging) {
        this.charging = charging;
        return this;
    }

    @Override
    public String toString() {
        return "BatteryInfo{battery=" + battery + ", charging=" + charging + '}';
    }
}
