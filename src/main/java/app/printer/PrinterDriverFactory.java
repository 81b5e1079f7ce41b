/*
 * Builds a PrinterBase whose connect, disconnect, state and print calls all go through the shared
 * PrinterInstance singleton rather than fields of its own. connect has to run first: it creates
 * that instance with getOrCreate and then initialises it. The other methods fetch it again on each
 * call and cope with a null result. print turns the Bundle options into one block of setting
 * bytes, then hands the bitmap to the instance once per copy.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.printer.state.ConnectionState;
import app.printer2.PrinterInstance;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import printer.callback.PrinterCallback;

import renvivel.CommandBuffer;
import renvivel.PrintParamCommands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks the page driver for the T20-protocol models: pages go out through PrinterInstance.
 */
public class PrinterDriverFactory {

    public static PrinterBase createDriver(Context context, PrinterCallback callback) {
        return new PrinterBase(context, callback) {
            @Override
            public boolean connect(PrinterDevice device) {
                // The null argument is passed through unchanged, and the caller's callback
                // receives the instance's events. The result of getOrCreate is ignored, and the
                // instance is fetched again on the next line.
                PrinterInstance.getOrCreate(device, null, callback);
                return PrinterInstance.getInstance().init();
            }

            @Override
            public void disconnect() {
                PrinterInstance conn = PrinterInstance.getInstance();
                if (conn != null) conn.close();
            }

            @Override
            public ConnectionState getState() {
                PrinterInstance conn = PrinterInstance.getInstance();
                // A missing instance and one that is not ready both report Disconnected.
                return conn != null && conn.isReady() ? ConnectionState.Connected : ConnectionState.Disconnected;
            }

            @Override
            public boolean print(Bitmap bitmap, Bundle args) {
                PrinterInstance conn = PrinterInstance.getInstance();
                if (conn == null) return false;
                // With an empty Bundle, the density and the copy count fall back to whatever their
                // readers default to. For copies that default is 1.
                if (args == null) args = new Bundle();
                // Density, speed and gap type go out once, as setting commands before the first
                // copy, as the T20 path of LabelPrintController sends them.
                CommandBuffer settings = new CommandBuffer();
                PrintParamCommands.writeDensitySpeed(args, settings);
                // The copy keeps only the first settings.length bytes, so no unwritten space at
                // the end of the buffer is sent.
                List<byte[]> commands = Collections.singletonList(Arrays.copyOf(settings.buffer, settings.length));
                // A copy count of zero or less skips the loop and returns true without sending
                // anything.
                for (int c = args.getInt("PRINT_COPIES", 1); c > 0; c--) {
                    // It stops at the first copy that fails and returns false. Copies already sent
                    // are not undone.
                    if (!conn.printBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1, 1, commands)) return false;
                    // From the second copy on, a null list is passed, so the settings travel only
                    // with the first page.
                    commands = null;
                }
                return true;
            }
        };
    }
}
