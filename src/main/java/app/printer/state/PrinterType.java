/*
 * Names how a printer is attached, such as none, classic or BLE Bluetooth, WiFi, USB or serial;
 * toString is not overridden, so the string form is the constant name.
 */
package app.printer.state;

public enum PrinterType {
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

    private final String label;

    PrinterType(String label) {
        this.label = label;
    }

}
