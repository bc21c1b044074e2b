/*
 * Wraps the list of history device records in one object that toString serialises to JSON through
 * the shared Gson; setList replaces a null argument with an empty list.
 */
package com.jieli.bluetooth.bean.history;

import com.jieli.bluetooth.tool.DeviceAddrManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryBtDeviceList {

    private List<HistoryBluetoothDevice> list;

    public HistoryBtDeviceList() {
        list = new ArrayList<>();
    }

    public List<HistoryBluetoothDevice> getList() {
        return list;
    }

    public void setList(List<HistoryBluetoothDevice> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public String toString() {
        return DeviceAddrManager.gson.toJson(this);
    }
}
