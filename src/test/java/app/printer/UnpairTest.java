/*
 * Hosts a BluetoothListAdapter in a bare themed Activity, with one bonded row for the
 * StandInPrinter address, then long-presses that row and confirms the AlertDialog. It checks both
 * the platform's bond state and the adapter's data, so the adapter's unpair path is tested without
 * MainActivity.
 */
package app.printer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.adapter.BluetoothListAdapter;
import com.android.labelprintsdk.mode.BluetoothData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.StandInPrinter;

/** Unpairing: long-press a paired row of the device list, confirm, and the bond is removed. */
@RunWith(RobolectricTestRunner.class)
public class UnpairTest {
    @Test
    public void longPressAndConfirmRemovesTheBond() throws Exception {
        // install pairs the printer's address, so the device starts out bonded and the test can
        // watch that bond go away.
        StandInPrinter printer = StandInPrinter.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the plain Activity the app's theme before the list and the confirm dialog are
        // built.
        activity.setTheme(R.style.AppTheme);
        BluetoothListAdapter adapter = new BluetoothListAdapter();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInPrinter.ADDRESS);
        BluetoothData row = new BluetoothData(device);
        // Marks the row as paired, which is the kind of row the long press acts on.
        row.setBond(true);
        ArrayList<BluetoothData> rows = new ArrayList<>();
        rows.add(row);
        adapter.setNewInstance(rows);

        // Calls the adapter's long-click handler directly for position 0, with a null view.
        adapter.onItemLongClick(adapter, null, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work after the confirm, so the bond change and the row
        // removal are done before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The confirm must both remove the bond and drop the row from the adapter.
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertEquals(0, adapter.getData().size());
        printer.stop();
    }
}
