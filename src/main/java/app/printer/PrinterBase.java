package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.printer.state.ConnectionState;
import app.printer.state.PrintActivity;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import printer.callback.PrinterCallback;

/**
 * Base of the page drivers that app.printer2.PrintTask picks by model: connect to a device, print
 * one page bitmap with the job's options, disconnect.
 */
public abstract class PrinterBase {
    protected final Context context;
    protected final PrinterCallback callback;
    /**
     * volatile, since it is set on the printing thread and read from others.
     */
    protected volatile PrintActivity activity = PrintActivity.NoPrinting;

    public PrinterBase(Context context, PrinterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * True when the device can take a print.
     */
    public abstract boolean connect(PrinterDevice device);

    public abstract void disconnect();

    public abstract ConnectionState getState();

    /**
     * One page per call; false on failure.
     */
    public abstract boolean print(Bitmap bitmap, Bundle args);

    protected void setActivity(PrintActivity activity) {
        this.activity = activity;
    }
}
