/*
 * Wraps a BluetoothDevice and forwards the name, address and bond-state queries to it. The list's
 * own link status, header text and paired flag are kept beside it. The paired flag is set by the
 * caller and is not read from the device, so it can differ from getBondState.
 */
package com.android.labelprintsdk.mode;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.common.Constant;

/**
 * A row of the device list: the Bluetooth device, its link state, whether it is paired, and the
 * group header shown above it ("" for none).
 */
@SuppressLint("MissingPermission")
public class BluetoothData {
    private final BluetoothDevice bluetoothDevice;
    /**
     * Starts at the no-link constant until the caller reports a connection state.
     */
    private int linkStatus = Constant.Quick.BLUETOOTH_LINK_NONE;
    private String remarks = "";
    private boolean bond;

    public BluetoothData(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        // Calls the platform directly, and the MissingPermission lint is silenced for the whole
        // class, so the Bluetooth permission must be granted before these getters run.
        return bluetoothDevice.getName();
    }

    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    public int getBondState() {
        return bluetoothDevice.getBondState();
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isBond() {
        return bond;
    }

    public void setBond(boolean bond) {
        this.bond = bond;
    }
}
