package app.printer;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.printer2.PrinterInstance;

import com.android.labelprintsdk.MainActivity;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.Screen;
import com.android.labelprintsdk.adapter.BluetoothListAdapter;
import com.android.labelprintsdk.fragment.BluetoothLinkFragment;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;
import com.common.widget.NumEditView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInPrinter;

/**
 * Printing from MainActivity as the app starts, to a linked stand-in printer. The controller
 * waits for its dialog in a nested Looper.loop() on the main thread; in INSTRUMENTATION_TEST
 * looper mode the main looper runs on a thread of its own, so the test can watch the job from
 * outside. (Closing the dialog ends that loop by an exception, which Robolectric's looper does
 * not survive, so the tests stop at the printed pages and the dialog's count.)
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PrintFromMainTest {
    /**
     * Runs steps on the main looper's own thread and waits for it to go idle.
     */
    private final Instrumentation inst = InstrumentationRegistry.getInstrumentation();
    private StandInPrinter printer;

    @After
    public void tearDown() {
        PrinterInstance instance = PrinterInstance.getInstance();
        // The shared PrinterInstance must not carry over into the next test. It is null when
        // nothing was linked.
        if (instance != null) instance.close();
        printer.stop();
    }

    @Test
    public void t20PrinterPrintsTheCopiesAsked() throws Exception {
        TextView progress = printFromMainScreen(StandInPrinter.NAME, 2);
        waitFor(() -> printer.pages.size() == 2 && "2/2".equals(progress.getText().toString()));
        // density 6 on the screen is sent as 5 (edtNum2 - 1)
        assertEquals(5, printer.commandsStartingWith((byte) 0x1D, (byte) 0x28, (byte) 0x4B, (byte) 0, (byte) 3,
                (byte) 0x48).get(0)[7]);
    }

    @Test
    public void t10PrinterPrintsTheLabel() throws Exception {
        TextView progress = printFromMainScreen(StandInPrinter.T10_NAME, 1);
        waitFor(() -> printer.t10Pages.size() == 1 && "1/1".equals(progress.getText().toString()));
    }

    /** Picks the sample project, links the named stand-in from the device sheet, prints copies. */
    private TextView printFromMainScreen(String name, int copies) throws Exception {
        Screen.freshPreferences();
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication(), name);
        // Stored before the activity is built, so its start already sees the value.
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        AtomicReference<MainActivity> ref = new AtomicReference<>();
        // In this looper mode the activity must be built on the main looper's thread, not the test
        // thread.
        inst.runOnMainSync(() -> ref.set(Robolectric.buildActivity(MainActivity.class).setup().get()));
        MainActivity activity = ref.get();
        inst.waitForIdleSync();
        inst.runOnMainSync(() -> {
            Screen.click("Demo");
            Screen.click("确定");
            Screen.click("点击连接设备");
            // Answers the permission request the connect click raises.
            grantBluetooth(activity);
        });
        inst.waitForIdleSync();
        inst.runOnMainSync(() -> {
            BluetoothLinkFragment sheet = (BluetoothLinkFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
            BluetoothListAdapter adapter = ReflectionHelpers.getField(sheet, "adapter");
            adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        });
        TextView link = activity.findViewById(R.id.tvLinkBluetooth);
        waitFor(() -> name.equals(link.getText().toString()));
        inst.runOnMainSync(() -> ((NumEditView2) activity.findViewById(R.id.edtPageNum)).setText(String.valueOf(copies)));
        // Posted rather than run with runOnMainSync. The click enters the controller's nested
        // Looper.loop(), which does not return while the dialog is open, so runOnMainSync would
        // block the test thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            activity.findViewById(R.id.tvPrint).performClick();
            grantBluetooth(activity);
        });
        // The progress view exists only once the controller has opened its dialog. The caller
        // watches its count.
        waitFor(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "printer"), "printProgressView") != null);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "printer"), "printProgressView");
    }

    private static void grantBluetooth(MainActivity activity) {
        String[] perms = {android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT};
        activity.onRequestPermissionsResult(Constant.RequestCode.REQUEST_PERMISSION_BLUETOOTH, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 30 s instead of hanging the build.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
