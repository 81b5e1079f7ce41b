/*
 * Drives MainActivity under Robolectric through the device sheet's BluetoothListAdapter. It checks
 * the link in three places: the tvLinkBluetooth text, the visibility of tvClose, and the
 * controller's PrinterDevice state together with the PrinterInstance singleton. openDeviceSheet
 * resets preferences, starts the update server, installs the StandInPrinter and grants
 * permissions. Each test then taps a row or a row view and polls until the screen changes.
 * tearDown uses the printer field, so every test must go through openDeviceSheet first.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.printer.state.ConnectionState;
import app.printer2.PrinterInstance;

import com.android.labelprintsdk.MainActivity;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.Screen;
import com.android.labelprintsdk.adapter.BluetoothListAdapter;
import com.android.labelprintsdk.fragment.BluetoothLinkFragment;
import com.android.labelprintsdk.mode.BluetoothData;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import labelprint.LabelPrintController;
import labelprint.PrintResult;

import standin.StandInPrinter;

/**
 * From MainActivity as the app starts: the connect button opens the device sheet, which lists the
 * paired stand-in printer and a found one; a tap links it (the screen shows its name) and the
 * screen's close button unlinks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PrinterLinkTest {
    /**
     * Set by openDeviceSheet; tearDown stops it after each test.
     */
    private StandInPrinter printer;

    @After
    public void tearDown() {
        // Closes any link still open, so a singleton left over from one test does not carry into
        // the next.
        PrinterInstance inst = PrinterInstance.getInstance();
        if (inst != null) inst.close();
        printer.stop();
    }

    @Test
    public void connectLinksAndCloseUnlinks() throws Exception {
        // The paired printer comes first in the list and carries the my_device remark.
        MainActivity activity = openDeviceSheet(StandInPrinter.NAME);
        BluetoothListAdapter adapter = sheetAdapter(activity);
        assertEquals(StandInPrinter.NAME, adapter.getData().get(0).getName());
        assertEquals(activity.getString(R.string.my_device), adapter.getData().get(0).getRemarks());
        // Two devices are reported as found, yet the list ends with only two rows, the paired
        // printer and T20-FOUND, so the first device reported is not listed.
        found(activity, "00:11:22:33:44:77", "JBL Flip 5");
        found(activity, "00:11:22:33:44:66", "T20-FOUND");
        assertEquals(2, adapter.getData().size());
        assertEquals("T20-FOUND", adapter.getData().get(1).getName());
        assertEquals("其他设备", adapter.getData().get(1).getRemarks());

        // Calls the adapter's own click listener for row 0 with a null view, which bypasses the
        // row views.
        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        // Linking finishes asynchronously, so the test polls until the printer's name shows.
        Screen.waitFor(() -> StandInPrinter.NAME.equals(link.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvClose).getVisibility());
        // Reaches printerDevice by reflection through the activity's private printer field.
        PrinterDevice device = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "printer"), "printerDevice");
        assertEquals(ConnectionState.Connected, device.getState());

        activity.findViewById(R.id.tvClose).performClick();
        Screen.idle();
        // The label resets as soon as the close button is pressed, before the link itself closes.
        assertEquals("点击连接设备", link.getText().toString());
        // the link closes a second later
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // idleFor moves the main looper's clock past the delay. The real sleep leaves time for the
        // close to complete before the singleton and the device state are checked.
        Thread.sleep(300);
        assertNull(PrinterInstance.getInstance());
        assertEquals(ConnectionState.Disconnected, device.getState());
    }

    @Test
    public void t10PrinterLinks() throws Exception {
        MainActivity activity = openDeviceSheet(StandInPrinter.T10_NAME);
        BluetoothListAdapter adapter = sheetAdapter(activity);
        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        Screen.waitFor(() -> StandInPrinter.T10_NAME.equals(link.getText().toString()));
        // The T10 printer's name shows as linked while no PrinterInstance exists, so that printer
        // links without the singleton.
        assertNull(PrinterInstance.getInstance());
    }

    @Test
    public void droppedLinkUnlinks() throws Exception {
        MainActivity activity = openDeviceSheet(StandInPrinter.NAME);
        BluetoothListAdapter adapter = sheetAdapter(activity);
        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        Screen.waitFor(() -> StandInPrinter.NAME.equals(link.getText().toString()));

        // the printer drops the link: Robolectric's one shared socket closes under the open port
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInPrinter.ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothUtil.SPP_UUID).close();
        // When the port closes under it, the screen goes back to the unlinked label and hides
        // tvClose.
        Screen.waitFor(() -> "点击连接设备".equals(link.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.tvClose).getVisibility());
    }

    @Test
    public void searchAgainShowsTheListsRowsAndATapLinks() throws Exception {
        MainActivity activity = openDeviceSheet(StandInPrinter.NAME);
        found(activity, "00:11:22:33:44:66", "T20-FOUND");
        // The discovery broadcasts switch the sheet's button between the stop_search and
        // start_search labels. Clicking start_search then starts a new search.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        Screen.idle();
        Screen.click(activity.getString(R.string.stop_search));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Screen.idle();
        Screen.click(activity.getString(R.string.start_search));

        BluetoothListAdapter adapter = sheetAdapter(activity);
        RecyclerView rows = ((BluetoothLinkFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"))
                .requireView().findViewById(R.id.recyclerView);
        // The RecyclerView must lay out exactly one child per adapter row, and each child shows
        // that row's name.
        assertEquals(adapter.getData().size(), rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(adapter.getData().get(i).getName(), ((TextView) rows.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        // This time the test clicks the row view itself, so the view's own click wiring is used.
        // The wait expects the StandInPrinter name, so the last row must link that printer.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        Screen.waitFor(() -> StandInPrinter.NAME.equals(link.getText().toString()));
    }

    /** A tap on a printer not yet paired, then the sheet closed before the link is made: the link still shows. */
    @Test
    public void closingTheSheetWhileAnUnpairedPrinterConnects() throws Exception {
        MainActivity activity = openDeviceSheet(StandInPrinter.NAME);
        // Marks the printer as not bonded, so the tap takes the unpaired path.
        org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInPrinter.ADDRESS))
                .setBondState(BluetoothDevice.BOND_NONE);
        BluetoothLinkFragment sheet = (BluetoothLinkFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // the link is made only once the sheet is closed, as with a real printer that takes its time
        ReflectionHelpers.setField(sheet, "printer", new LabelPrintController(activity, "Demo") {
            @Override
            public PrintResult connectPrinter() {
                try {
                    // connectPrinter must run off the test thread: countDown comes later on the
                    // test thread, so a call made inside onItemClick would block here forever.
                    closed.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.connectPrinter();
            }
        });
        BluetoothListAdapter adapter = sheetAdapter(activity);
        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        // The sheet is dismissed while the connection is still held back, and only then is the
        // latch released.
        sheet.dismiss();
        Screen.idle();
        closed.countDown();
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        Screen.waitFor(() -> StandInPrinter.NAME.equals(link.getText().toString()));
    }

    /** The platform's report of a device found by the search. */
    private static void found(MainActivity activity, String address, String name) {
        // Gives a device at that address a name and sends the ACTION_FOUND broadcast that the
        // platform sends during a search. Idling lets the receivers run before the caller checks
        // the list.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        org.robolectric.Shadows.shadowOf(device).setName(name);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Screen.idle();
    }

    /** Starts the app with the named stand-in paired, picks the sample project, opens the sheet. */
    private MainActivity openDeviceSheet(String printerName) throws Exception {
        // Starts from fresh preferences, with the update server reporting the app's own version
        // code.
        Screen.freshPreferences();
        Screen.startServer(com.android.labelprintsdk.BuildConfig.VERSION_CODE, false);
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication(), printerName);
        // Preset consent keeps the privacy popup from covering the project picker.
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        // Chooses the Demo project, confirms, then presses the connect label to ask for the sheet.
        Screen.click("Demo");
        Screen.click("确定");
        Screen.click("点击连接设备");
        String[] perms = {android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT};
        // Feeds the permission result straight into the activity, as if both Bluetooth permissions
        // were granted.
        activity.onRequestPermissionsResult(Constant.RequestCode.REQUEST_PERMISSION_BLUETOOTH, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screen.idle();
        return activity;
    }

    private static BluetoothListAdapter sheetAdapter(MainActivity activity) {
        BluetoothLinkFragment sheet = (BluetoothLinkFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        // Finds the sheet by its "dialog_fragment" tag and reads its private adapter field. The
        // sheet must already be open.
        BluetoothListAdapter adapter = ReflectionHelpers.getField(sheet, "adapter");
        return adapter;
    }
}
