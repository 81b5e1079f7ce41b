package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.printer.state.ConnectionState;
import app.printer2.PrinterInstance;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.adapter.BluetoothListAdapter;
import com.android.labelprintsdk.fragment.BluetoothLinkFragment;
import com.android.labelprintsdk.mode.BluetoothData;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.common.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import labelprint.LabelPrintController;
import standin.StandInPrinter;

/** The device sheet: it lists the paired printer, connects on a tap and disconnects on close. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSheetTest {
    private StandInPrinter printer;

    @After
    public void tearDown() {
        PrinterInstance inst = PrinterInstance.getInstance();
        if (inst != null) inst.close();
        printer.stop();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void listsConnectsAndDisconnectsThePrinter() throws Exception {
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = host.setup().get();
        LabelPrintController controller = new LabelPrintController(activity, "Demo");
        BluetoothLinkFragment sheet = BluetoothLinkFragment.newInstance(controller);
        List<BluetoothData> linked = new CopyOnWriteArrayList<>();
        sheet.setLinkCallBack(linked::add);
        sheet.show(activity.getSupportFragmentManager(), "dialog_fragment");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        BluetoothListAdapter adapter = (BluetoothListAdapter) field(sheet, "adapter");
        assertEquals(1, adapter.getData().size());
        BluetoothData row = adapter.getData().get(0);
        assertEquals(StandInPrinter.NAME, row.getName());
        assertEquals(activity.getString(R.string.my_device), row.getRemarks());

        android.bluetooth.BluetoothDevice found = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        Shadows.shadowOf(found).setName("T20-FOUND");
        activity.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, found));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getData().size());
        assertEquals("其他设备", adapter.getData().get(1).getRemarks());

        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        long end = System.currentTimeMillis() + 10000;
        while (linked.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(Constant.Quick.BLUETOOTH_LINK, linked.get(0).getLinkStatus());
        PrinterDevice device = (PrinterDevice) field(controller, "printerDevice");
        assertEquals(ConnectionState.Connected, device.getState());
        assertNotNull(PrinterInstance.getInstance());

        sheet.closeBluetooth(row);
        assertEquals(Constant.Quick.BLUETOOTH_LINK_NONE, linked.get(1).getLinkStatus());
        // the link closes a second later on a looper, whose clock is Robolectric's
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Thread.sleep(300);
        assertNull(PrinterInstance.getInstance());
        assertEquals(ConnectionState.Disconnected, device.getState());
    }
}
