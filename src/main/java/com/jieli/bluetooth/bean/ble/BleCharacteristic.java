/*
 * Describes one GATT characteristic that a BLE connection wants to use: the service UUID it
 * belongs to, its own UUID, a bitmask of required property flags and a primary flag. Equality and
 * hash use only the two UUIDs, so two entries that differ only in property mask or primary flag
 * count as the same characteristic. BleConnectParam relies on this to drop duplicates when
 * characteristics are added. hasProperty tests the mask against the flag values listed in the
 * class comment.
 */
package com.jieli.bluetooth.bean.ble;

import com.jieli.bluetooth.utils.UuidUtil;

import java.util.UUID;

/**
 * BLE Characteristic对象。 包含Service UUID，Characteristic UUID，属性等信息。
 * {@link BluetoothGattCharacteristic#PROPERTY_BROADCAST} 0x01
 * {@link BluetoothGattCharacteristic#PROPERTY_READ} 0x02
 * {@link BluetoothGattCharacteristic#PROPERTY_WRITE_NO_RESPONSE} 0x04
 * {@link BluetoothGattCharacteristic#PROPERTY_WRITE} 0x08
 * {@link BluetoothGattCharacteristic#PROPERTY_NOTIFY} 0x10
 * {@link BluetoothGattCharacteristic#PROPERTY_INDICATE} 0x20
 * {@link BluetoothGattCharacteristic#PROPERTY_SIGNED_WRITE} 0x40
 * {@link BluetoothGattCharacteristic#PROPERTY_EXTENDED_PROPS} 0x80
 */
public class BleCharacteristic {
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    /**
     * Bitmask of GATT property flags, for example 0x04 | 0x08 = 0x0C for a characteristic written
     * with or without response.
     */
    private final int requiredProperty;
    private final boolean isPrimary;

    public BleCharacteristic(UUID serviceUUID, UUID characteristicUUID, int requiredProperty) {
        // The three-argument form always creates a non-primary characteristic.
        this(serviceUUID, characteristicUUID, requiredProperty, false);
    }

    public BleCharacteristic(UUID serviceUUID, UUID characteristicUUID, int requiredProperty, boolean isPrimary) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.requiredProperty = requiredProperty;
        this.isPrimary = isPrimary;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or another type fails instanceof and returns false.
        if (!(o instanceof BleCharacteristic)) return false;
        BleCharacteristic bleCharacteristic = (BleCharacteristic) o;
        // Both UUIDs of this instance must be non-null, because equals is called on them directly.
        return serviceUUID.equals(bleCharacteristic.getServiceUUID()) &&
                characteristicUUID.equals(bleCharacteristic.getCharacteristicUUID());
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public int getRequiredProperty() {
        return requiredProperty;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public boolean hasProperty(int property) {
        // True only if every bit of property is set in the mask. With mask 0x0C, hasProperty(0x08)
        // and hasProperty(0x0C) are true, hasProperty(0x02) is false, and hasProperty(0) is always
        // true.
        return (requiredProperty & property) == property;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal characteristics always hash alike.
        return serviceUUID.hashCode() + characteristicUUID.hashCode();
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    @Override
    public String toString() {
        // UUIDs are printed in short form through UuidUtil.read16BitUUID.
        return "BleCharacteristic{" +
                "serviceUUID=" + UuidUtil.read16BitUUID(serviceUUID) +
                ", characteristicUUID=" + UuidUtil.read16BitUUID(characteristicUUID) +
                ", requiredProperty=" + requiredProperty +
                ", isPrimary=" + isPrimary +
                '}';
    }
}
