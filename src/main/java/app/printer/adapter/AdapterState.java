package app.printer.adapter;

/**
 * Bluetooth adapter and bonding progress reported through PrinterCallback.onAdapterProgress.
 */
public enum AdapterState {
    /**
     * Adapter states first, then the bonding states of one device.
     */
    AdapterDisabled, AdapterEnabling, AdapterEnabled, DeviceUnbonded, DeviceBonding, DeviceBonded
}
