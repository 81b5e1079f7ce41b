/*
 * Static wrappers over the default Bluetooth adapter: the bonded device set, a check that the
 * adapter is on, discovery with its broadcast receiver, and unpairing. The adapter methods fetch
 * the default adapter on each call and stop early with null, false or no action when the device
 * has none. startDiscovery registers the receiver and unregisterReceiver cancels the search and
 * removes it, so the two go together. The discovering flag tells whether the adapter accepted the
 * last start.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.imaging.Logger;
import labelprint.LabelPrintController;

import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth adapter helpers: bonded devices, discovery with its receiver, unpairing.
 */
@SuppressLint("MissingPermission")
public class BluetoothUtil {

    /** Serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set from the result of startDiscovery; cancelDiscovery resets it to false.
     */
    public static boolean discovering = false;

    public static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null, not an empty set, when the device has no Bluetooth adapter, so callers must check.
        if (adapter == null) return null;
        return adapter.getBondedDevices();
    }

    /**
     * True when the adapter is on; otherwise asks the user to switch it on.
     */
    public static boolean checkBluetooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        if (!adapter.isEnabled()) {
            // Only launches the system request and does not wait for it, so this returns false
            // even if the user then switches Bluetooth on.
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return false;
        }
        return true;
    }

    /**
     * Registers the receiver for found devices and discovery start/finish, then starts a search.
     */
    public static void startDiscovery(Context context, LabelPrintController printer, BroadcastReceiver receiver) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null) return;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the search starts, so the discovery-started broadcast can reach the
        // receiver.
        context.registerReceiver(receiver, filter);
        // A search already running is cancelled first, so the call below starts a fresh one.
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        discovering = adapter.startDiscovery();
    }

    public static void cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        discovering = false;
        // The flag is cleared even when there is no adapter.
        if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Cancelling first ends a search whose results would have no receiver once it is removed.
        cancelDiscovery();
        if (context == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.logPlain("receiver not registered");
        }
    }

    /**
     * Unpairs the device through the adapter's hidden removeBond.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            // Looked up by reflection on the device; any failure, including a missing method or a
            // null result, returns false.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Logger.logPlain("removeBond failed: " + e);
            return false;
        }
    }
}
