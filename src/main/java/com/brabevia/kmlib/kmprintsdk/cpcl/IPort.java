package com.brabevia.kmlib.kmprintsdk.cpcl;

import android.hardware.usb.UsbDevice;

/**
 * A CPCL printer port (Bluetooth, BLE, USB); BTOperator implements it, PrtPage and cpclHelper
 * talk to the printer through it.
 */
public interface IPort {
    boolean ClosePort();

    String GetPortType();

    String GetPrinterModel();

    String GetPrinterName();

    void InitPort();

    void IsBLEType(boolean isBLE);

    boolean IsOpen();

    /**
     * Three ways to open the port: a USB device, a single string, or two strings. The int result
     * is defined by each implementation.
     */
    int OpenPort(UsbDevice device);

    int OpenPort(String address);

    int OpenPort(String usbSerial, String zkUsb);

    byte[] ReadData(int waitDuration);

    byte[] ReadDataMillisecond(int waitDuration);

    void SetReadTimeout(int timeout);

    void SetWriteTimeout(int timeout);

    int WriteData(String hexString);

    int WriteData(byte[] data);

    int WriteData(byte[] data, int length);

    /**
     * offset and length select a slice of data, so only those bytes are written.
     */
    int WriteData(byte[] data, int offset, int length);
}
