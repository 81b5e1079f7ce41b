/*
 * Enumerates printer address or connection kinds, each constant holding a fixed display label
 * given to its constructor.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum AddressType {
    None("未选打印机"),
    Unknown("未知打印机"),
    LSPP("传统打印机"),
    SPP("传统蓝牙"),
    Dual("双通设备"),
    BLE("BLE蓝牙"),
    WiFi("WIFI设备"),
    USB("USB端口"),
    Serial("串行口"),
    OTHER("其他");

    private final String name;

    AddressType(String name) {
        this.name = name;
    }
}
