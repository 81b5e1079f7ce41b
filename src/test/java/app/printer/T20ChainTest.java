package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;
import app.printer.state.PrinterStatus;
import app.printer2.PrinterInstance;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

import printer.callback.PrinterCallbackAdapter;
import standin.StandInPrinter;

/** The T20 wire below the controller: port, page encoder and reply parser against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class T20ChainTest {
    private StandInPrinter printer;
    /**
     * Holds PrinterState values and the extra object of progress callbacks, so its indexes follow
     * the order in which events arrived.
     */
    private final CopyOnWriteArrayList<Object> events = new CopyOnWriteArrayList<>();

    private final PrinterCallbackAdapter callback = new PrinterCallbackAdapter() {
        @Override
        public void onConnStateChange(PrinterDevice d, ConnectionState s, Object o) { }

        @Override
        public void onPrinterStateChange(PrinterDevice d, PrinterState s, Object o) { events.add(s); }

        @Override
        public void onPrinterRespond(PrinterDevice d, PrinterParam p, Object o) { }

        @Override
        public void onPrintProgress(PrinterDevice d, Bitmap b, PrintStage s, Object o) { events.add(o); }
    };

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // getInstance can be null when a test never connected, so the close is guarded.
        PrinterInstance inst = PrinterInstance.getInstance();
        if (inst != null) inst.close();
        printer.stop();
    }

    @Test
    public void pageReachesPrinterAndProgressComesBack() throws Exception {
        PrinterDevice device = new PrinterDevice(StandInPrinter.NAME, StandInPrinter.ADDRESS);
        PrinterInstance.getOrCreate(device, null, callback);
        assertTrue(PrinterInstance.getInstance().init());
        // A second init on a link that is already open must succeed as well.
        assertTrue(PrinterInstance.getInstance().init());

        // The status reply to this query is what makes P_IsReady the first recorded event.
        PrinterInstance.getInstance().queryStatus();
        Bitmap page = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(page).drawRect(10, 5, 70, 12, paint);
        // The two rectangles fill rows 5 to 11 and 20 to 29. The inked span is therefore rows 5 to
        // 29, which is 25 rows.
        new Canvas(page).drawRect(30, 20, 40, 30, paint);
        PrinterInstance.getInstance().printBitmap(page, 96, 40, 1, 1, null);

        long end = System.currentTimeMillis() + 5000;
        while (events.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(PrinterState.P_IsReady, events.get(0));
        assertEquals(1, events.get(1));

        byte[] header = printer.pages.get(0);
        assertEquals(0x17, header[0]);
        assertEquals(25, header[1]);   // rows 5..29
        assertEquals(5, header[3]);    // blank rows on top
        // A 96-pixel row packs into 96 / 8 = 12 bytes.
        assertEquals(12, header[5]);   // bytes per row
        Bitmap decoded = StandInPrinter.decodePage(header);
        // Rows 0 to 29 cover the blank top rows and every inked row of the page.
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 96; x++) {
                boolean black = page.getPixel(x, y) == Color.BLACK;
                assertEquals("pixel " + x + "," + y, black, decoded.getPixel(x, y) == Color.BLACK);
            }
        }
        assertArrayEquals(new byte[]{0x10, 0x04, 0x01}, printer.commands.get(0));
    }

    @Test
    public void printTaskSendsTheCopiesAndDensityAskedToAT20() throws Exception {
        app.printer2.PrintTask task = new app.printer2.PrintTask(RuntimeEnvironment.getApplication(), null, callback);
        // This goes through PrintTask's own connect, not through PrinterInstance.getOrCreate.
        assertEquals(PrinterStatus.IsOK, task.connectTo(StandInPrinter.NAME, StandInPrinter.ADDRESS));
        Bitmap label = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.BLACK);
        task.beginPage(12, 5, 3, 0);
        task.print(label, 0, 0, 12, 5);
        Bundle options = new Bundle();
        options.putInt("PRINT_COPIES", 2);
        options.putInt("PRINT_DENSITY", 5);
        // Two copies must produce two separate pages on the wire.
        assertEquals(PrinterStatus.Success, task.printPages(options));

        long end = System.currentTimeMillis() + 5000;
        while (printer.pages.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(2, printer.pages.size());
        // The last byte is the requested PRINT_DENSITY of 5. The test only checks that this block
        // was sent at some point, not when.
        byte[] density = {0x1D, 0x28, 0x4B, 0x00, 0x03, 0x48, 0x48, 5};
        assertTrue(printer.commands.stream().anyMatch(c -> java.util.Arrays.equals(density, c)));
    }

    @Test
    public void replySplitAcrossReadsIsStillParsed() throws Exception {
        PrinterDevice device = new PrinterDevice(StandInPrinter.NAME, StandInPrinter.ADDRESS);
        PrinterInstance.getOrCreate(device, null, callback);
        assertTrue(PrinterInstance.getInstance().init());
        // The test looks up the socket for the same address and SPP UUID and writes into its
        // feeder. The bytes then appear on the host side as if the printer had sent them.
        ShadowBluetoothSocket socket = Shadow.extract(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(StandInPrinter.ADDRESS).createRfcommSocketToServiceRecord(BluetoothUtil.SPP_UUID));
        OutputStream toHost = socket.getInputStreamFeeder();

        // A status reply whose start byte comes in one read and the rest in the next.
        toHost.write(0x1E);
        toHost.flush();
        // The pause keeps the start byte and the rest of the reply in separate reads of the port.
        Thread.sleep(2500);
        toHost.write(new byte[]{0x02, 0x00, 0x01});
        toHost.flush();

        long end = System.currentTimeMillis() + 3000;
        while (events.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        // Exactly one event means the split reply was joined and reported once, and was neither
        // dropped nor reported twice.
        assertEquals(1, events.size());
        assertEquals(PrinterState.P_IsReady, events.get(0));
    }
}
