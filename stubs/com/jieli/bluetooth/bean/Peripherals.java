// Stand-in for the JieLi SDK's Peripherals (a classic Bluetooth device the earbuds found), written from its callers.
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.utils.CHexConver;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * [class type 4][address 6][rssi][name length][name], the layout EmitterCmdHandler reads.
 */
public class Peripherals {
    private int classType;
    private byte[] addressData;
    private int rssi;
    private String name;

    public int getClassType() {
        return classType;
    }

    public Peripherals setClassType(int classType) {
        this.classType = classType;
        return this;
    }

    public byte[] getAddressData() {
        return addressData;
    }

    public Peripherals setAddressData(byte[] addressData) {
        this.addressData = addressData;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public Peripherals setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public String getName() {
        return name;
    }

    public Peripherals setName(String name) {
        this.name = name;
        return this;
    }

    public byte[] toData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CHexConver.intToBigBytes(classType), 0, 4);
        byte[] address = addressData == null ? new byte[6] : addressData;
        out.write(address, 0, address.length);
        out.write(rssi);
        byte[] nameData = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        out.write(nameData.length);
        out.write(nameData, 0, nameData.length);
        return out.toByteArray();
    }
}
