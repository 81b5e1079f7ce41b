package labelprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.config.PrintConfig;
import app.imaging.BitmapUtils;
import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import printer.callback.PrinterCallbackAdapter;
import standin.StandInPrinter;

/**
 * The controller's jobs against the stand-in printer. The controller waits for its dialog in a
 * nested Looper.loop() left by a PrintStopException; Robolectric's main looper cannot leave a
 * nested loop by an exception (it parks the main thread), so the controller runs on a looper
 * thread of its own, with a plain Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintControllerTest {
    /**
     * ModelId 1004 is the one the Demo label type maps to the sample label.
     */
    static final String DATA = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><ModelId>1004</ModelId>"
            + "<Text>Hello</Text><Code>12345678</Code><QRCode>https://example.org</QRCode></Print></Data>";

    private StandInPrinter printer;
    private Activity activity;
    private LabelPrintController controller;
    private Handler controllerThread;
    /**
     * Callbacks can arrive on several threads while the test thread reads the list.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Handler> h = new AtomicReference<>();
        Thread t = new Thread(() -> {
            Looper.prepare();
            controller = new LabelPrintController(activity, "Demo");
            controller.setCallback(new PrinterCallbackAdapter() {
                @Override
                public void onConnStateChange(PrinterDevice d, ConnectionState s, Object o) { heard.add(s); }

                @Override
                public void onPrinterStateChange(PrinterDevice d, PrinterState s, Object o) { heard.add(s); }

                @Override
                public void onPrinterRespond(PrinterDevice d, PrinterParam p, Object o) { heard.add(p); }

                @Override
                public void onPrintProgress(PrinterDevice d, Bitmap b, PrintStage s, Object o) { heard.add(s); }
            });
            // The Handler has to be published before Looper.loop(), because that call does not
            // return until the looper quits.
            h.set(new Handler(Looper.myLooper()));
            Looper.loop();
        }, "controller");
        // As a daemon, a looper that is still running cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        while (h.get() == null) Thread.sleep(10);
        controllerThread = h.get();
    }

    @After
    public void tearDown() {
        app.printer2.PrinterInstance inst = app.printer2.PrinterInstance.getInstance();
        if (inst != null) inst.close();
        printer.stop();
        // Quitting ends the Looper.loop() of the controller thread, so its thread can finish.
        controllerThread.getLooper().quit();
    }

    /** Runs on the controller's thread and waits for the result. */
    private <T> T onController(java.util.concurrent.Callable<T> job) throws Exception {
        // A null result reads as not done yet, so each job must return a non-null value. That is
        // why the release jobs return true.
        AtomicReference<Object> result = new AtomicReference<>();
        controllerThread.post(() -> {
            try {
                result.set(job.call());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        // After 30 s without a result, null is returned as it stands.
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // An exception thrown by the job is rethrown on the test thread as an AssertionError.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T r = (T) result.get();
        return r;
    }

    private Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared on LabelPrintController itself, not
        // inherited ones.
        Field f = LabelPrintController.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(controller);
    }

    private PrintResult connect() throws Exception {
        return onController(() -> {
            PrinterDevice device = new PrinterDevice(StandInPrinter.NAME, StandInPrinter.ADDRESS);
            // The device is opened before it is handed to the controller, which then connects
            // through it.
            device.open();
            controller.setPrinter(device);
            return controller.connectPrinter();
        });
    }

    @Test
    public void printsTwoCopiesWithDensityAndPaperType() throws Exception {
        assertEquals(PrintResult.SUCCESS, connect());
        AtomicReference<PrintResult> result = new AtomicReference<>();
        // printCopies blocks until its dialog closes, so it is posted instead of run through
        // onController. Its result arrives through the AtomicReference.
        controllerThread.post(() -> {
            controller.printDensity = 2;
            controller.gapType = 1;
            result.set(controller.printCopies(DATA, 2));
        });
        long end = System.currentTimeMillis() + 30000;
        // the 1E 01 replies are polled once a second
        while (System.currentTimeMillis() < end && onController(() -> (Integer) field("doneCount")) < 2) Thread.sleep(50);
        // Both copies done show as "2/2", and printedIndex has advanced to 2.
        assertEquals("2/2", onController(() -> ((android.widget.TextView) field("printProgressView")).getText().toString()));
        assertEquals(2, (int) onController(() -> (Integer) field("printedIndex")));
        // Clicking the close button ends the nested loop, so printCopies can return.
        onController(() -> ((android.view.View) field("closeButton2")).performClick());
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(PrintResult.SUCCESS, result.get());

        assertEquals(2, printer.pages.size());
        // The last byte is the density of 2 that was set. The next check matches the gap type of 1
        // in the same way. Only the first command with each prefix is compared.
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x4B, 0, 3, 0x48, 0x48, 2}, printer.commandsStartingWith((byte) 0x1D, (byte) 0x28, (byte) 0x4B, (byte) 0, (byte) 3, (byte) 0x48).get(0));
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x4B, 0, 3, 0x51, 0x48, 1}, printer.commandsStartingWith((byte) 0x1D, (byte) 0x28, (byte) 0x4B, (byte) 0, (byte) 3, (byte) 0x51).get(0));
        Bitmap page = controller.printModels.get(0).getLabelPrintPages(false).get(0).m_bmp;
        for (byte[] received : printer.pages) {
            Bitmap decoded = StandInPrinter.decodePage(received);
            int dark = 0;
            for (int y = 0; y < decoded.getHeight(); y++) {
                // Only whole bytes of a row are sent, so the width is rounded down to a multiple
                // of 8: for example, 401 becomes 400.
                for (int x = 0; x < page.getWidth() / 8 * 8; x++) {
                    int p = page.getPixel(x, y);
                    // A pixel is expected black if it is not fully transparent and its gray value
                    // is at or below PrintConfig.grayThreshold.
                    boolean black = Color.alpha(p) > 0 && BitmapUtils.grayOfPixel(p) <= PrintConfig.grayThreshold;
                    assertEquals("pixel " + x + "," + y, black, decoded.getPixel(x, y) == Color.BLACK);
                    if (black) dark++;
                }
            }
            assertTrue(dark > 500);
        }
        assertTrue(heard.contains(PrinterState.P_IsReady));
        assertTrue(heard.contains(PrintStage.PrintPageSuccess));
    }

    private final List<String> clicks = new CopyOnWriteArrayList<>();
    private final LabelPrintController.PrintListener listener = new LabelPrintController.PrintListener() {
        @Override
        public void onClickPrint() { clicks.add("print"); }

        @Override
        public void onPageNumChange(String value) { clicks.add(value); }
    };

    private PrintResult preview(boolean connected, Runnable whileOpen) throws Exception {
        AtomicReference<PrintResult> result = new AtomicReference<>();
        controllerThread.post(() -> result.set(controller.printWithCallback(DATA, connected, listener)));
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end
                && onController(() -> field("previewAdapter") == null || ((PreviewAdapter) field("previewAdapter")).getCount() == 0)) {
            Thread.sleep(50);
        }
        // The preview of the single record must hold exactly one page before print is pressed.
        assertEquals(1, (int) onController(() -> ((PreviewAdapter) field("previewAdapter")).getCount()));
        onController(() -> ((android.view.View) field("printButton")).performClick());
        // whileOpen runs on the test thread while printWithCallback is still waiting.
        whileOpen.run();
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return result.get();
    }

    @Test
    public void previewPrintsWhenConnected() throws Exception {
        assertEquals(PrintResult.SUCCESS, connect());
        // With a connected printer, pressing print prints in the controller itself. The job is
        // ended as in printCopies.
        PrintResult result = preview(true, () -> {
            try {
                long end = System.currentTimeMillis() + 30000;
                while (System.currentTimeMillis() < end && onController(() -> (Integer) field("doneCount")) < 1) Thread.sleep(50);
                onController(() -> ((android.view.View) field("closeButton2")).performClick());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(PrintResult.SUCCESS, result);
        assertEquals(1, printer.pages.size());
        // The listener heard nothing, because the controller handled the print.
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void previewWithoutPrinterHandsPrintBack() throws Exception {
        // Without a printer, pressing print is handed to the listener as onClickPrint, the call
        // ends with PRINTCANCEL, and nothing is sent.
        assertEquals(PrintResult.PRINTCANCEL, preview(false, () -> { }));
        assertEquals(List.of("print"), clicks);
        assertEquals(0, printer.pages.size());
    }

    @Test
    public void releaseClosesTheLink() throws Exception {
        assertEquals(PrintResult.SUCCESS, connect());
        PrinterDevice device = (PrinterDevice) field("printerDevice");
        assertEquals(ConnectionState.Connected, device.getState());
        onController(() -> {
            controller.releasePrinter(true);
            return true;
        });
        // the release waits a second on a looper, whose clock is Robolectric's
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        Thread.sleep(500);
        assertEquals(null, app.printer2.PrinterInstance.getInstance());
        // Afterwards the singleton is gone and the device reports Disconnected.
        assertEquals(ConnectionState.Disconnected, device.getState());
    }

    @Test
    public void printsOnT10Model() throws Exception {
        printer.stop();
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication(), StandInPrinter.T10_NAME);
        assertEquals(PrintResult.SUCCESS, onController(() -> {
            PrinterDevice device = new PrinterDevice(StandInPrinter.T10_NAME, StandInPrinter.ADDRESS);
            device.open();
            controller.setPrinter(device);
            return controller.connectPrinter();
        }));
        AtomicReference<PrintResult> result = new AtomicReference<>();
        controllerThread.post(() -> {
            controller.printDensity = 2;
            controller.gapType = 1;
            result.set(controller.printCopies(DATA, 1));
        });
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && onController(() -> (Integer) field("doneCount")) < 1) Thread.sleep(50);
        onController(() -> ((android.view.View) field("closeButton2")).performClick());
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(PrintResult.SUCCESS, result.get());

        assertEquals(1, printer.t10Pages.size());
        List<byte[]> frames = printer.t10Pages.get(0);
        assertTrue(frames.stream().anyMatch(f -> f[0] == 0x43 && f[1] == 2));   // density
        assertTrue(frames.stream().anyMatch(f -> f[0] == 0x42 && f[1] == 1));   // gap type
        Bitmap label = controller.printModels.get(0).getLabelPrintPages(false).get(0).m_bmp;
        Bitmap decoded = StandInPrinter.decodeT10Page(frames);
        // The label is flattened onto white, so transparent pixels compare as white.
        Bitmap page = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        new android.graphics.Canvas(page).drawBitmap(label, 0, 0, null);
        // The decoded page may be narrower than the label and is centred: for example, 400 and 384
        // give an offset of 8.
        int left = (page.getWidth() - decoded.getWidth()) / 2;
        for (int y = 0; y < decoded.getHeight(); y++) {
            for (int x = 0; x < decoded.getWidth(); x++) {
                int p = page.getPixel(left + x, y);
                // In this path a pixel is expected black when its luminance is at or below 192.
                boolean black = BitmapUtils.luminance(Color.red(p), Color.green(p), Color.blue(p)) <= 192;
                assertEquals("pixel " + x + "," + y, black, decoded.getPixel(x, y) == Color.BLACK);
            }
        }
    }

    @Test
    public void printerOutOfPaperEndsTheJob() throws Exception {
        printer.status = 1;
        assertEquals(PrintResult.SUCCESS, connect());
        AtomicReference<PrintResult> result = new AtomicReference<>();
        controllerThread.post(() -> result.set(controller.printCopies(DATA, 1)));
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(PrintResult.FAIL, result.get());
        assertEquals(PrintResult.NOPAPER, field("printState"));
        assertEquals(0, printer.pages.size());
    }

    @Test
    public void connectWithoutChoiceTakesTheOnlyBondedPrinter() throws Exception {
        assertEquals(PrintResult.SUCCESS, onController(() -> controller.connectPrinter()));
        assertEquals(StandInPrinter.NAME, ((PrinterDevice) field("printerDevice")).getName());
    }

    @Test
    public void connectWithoutChoiceSkipsABondedDeviceWithoutName() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        // The added device has no name set, and connectPrinter must skip it instead of offering a
        // choice or failing.
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:66"));
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        assertEquals(PrintResult.SUCCESS, onController(() -> controller.connectPrinter()));
        assertEquals(StandInPrinter.NAME, ((PrinterDevice) field("printerDevice")).getName());
    }

    @Test
    public void backOnThePrinterChoiceCancelsTheConnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        BluetoothDevice second = adapter.getRemoteDevice("00:11:22:33:44:66");
        // A second named printer among the bonded devices gives two candidates, so connectPrinter
        // asks the user to choose.
        Shadows.shadowOf(second).setName(StandInPrinter.T10_NAME);
        bonded.add(second);
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        AtomicReference<PrintResult> result = new AtomicReference<>();
        // a worker thread, as startConnect uses, that loops on its own while the choice is open
        Thread worker = new Thread(() -> result.set(controller.connectPrinter()));
        worker.setDaemon(true);
        worker.start();
        long end = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // what back or a tap outside does
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        while (result.get() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // Cancelling the choice makes the connect return PRINTCANCEL.
        assertEquals(PrintResult.PRINTCANCEL, result.get());
    }

    @Test
    public void twoReleasesDisconnectOnce() throws Exception {
        assertEquals(PrintResult.SUCCESS, connect());
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception uncaught on any thread is collected, so a failure in a delayed disconnect
        // cannot pass unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        try {
            // the second release comes before the first one's disconnect, half a second later
            onController(() -> { controller.releasePrinter(true); return true; });
            Thread.sleep(300);
            // On the Robolectric clock, the second release comes at 500 ms. At 1100 ms the first
            // release's disconnect, due at 1000 ms, has run and the instance is gone.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            onController(() -> { controller.releasePrinter(true); return true; });
            Thread.sleep(300);
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            Thread.sleep(500);
            assertEquals(null, app.printer2.PrinterInstance.getInstance());
            // This moves the clock to 1600 ms, past the second release's delayed step at 1500 ms,
            // which must find nothing left to disconnect without throwing.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(500);
        } finally {
            // The previous handler is restored even when an assertion fails, so other tests are
            // not affected.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertEquals(List.of(), died);
    }
}
