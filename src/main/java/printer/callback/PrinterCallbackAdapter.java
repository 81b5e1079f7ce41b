/*
 * Base listener for printer events that gives the optional callbacks empty bodies and keeps four
 * abstract: connection state, printer state, printer responses and print progress. A subclass
 * therefore has to handle those four, and it overrides any of the other events only if it cares
 * about them.
 */
package printer.callback;

import android.graphics.Bitmap;

import app.printer.device.DiscoveredPrinter;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import renvivel.PrinterCallback.JobEvent;

import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;

import app.printer.adapter.AdapterState;

public abstract class PrinterCallbackAdapter implements PrinterCallback {
    /**
     * Discovery events are ignored unless a subclass overrides this.
     */
    @Override
    public void onPrinterDiscovery(PrinterDevice printerDevice_, DiscoveredPrinter discoveredPrinter_) {

    }

    @Override
    public void onDeviceDiscovery(JobEvent event_, Object attachment_) {

    }

    /**
     * Redeclared abstract so no concrete subclass can skip connection changes.
     */
    @Override
    public abstract void onConnStateChange(PrinterDevice printerDevice_, ConnectionState connectionState_, Object attachment_);

    @Override
    public abstract void onPrinterStateChange(PrinterDevice printerDevice_, PrinterState printerState_, Object attachment_);

    @Override
    public abstract void onPrinterRespond(PrinterDevice printerDevice_, PrinterParam printerParam_, Object attachment_);

    @Override
    public void onPrinterParamChanged(PrinterDevice printerDevice_, com.brabevia.kmlib.kmcommon.device.PrinterParam oldPrinterParams_, com.brabevia.kmlib.kmcommon.device.PrinterParam newPrinterParams_) {

    }

    @Override
    public void onBondProgress(PrinterDevice printerDevice_, JobEvent event_) {

    }

    @Override
    public void onSetParamProgress(PrinterDevice printerDevice_, JobEvent event_) {

    }

    /**
     * Abstract like the connection callbacks, so every concrete listener must handle print stages.
     */
    @Override
    public abstract void onPrintProgress(PrinterDevice p, Bitmap bitmap, PrintStage printStage_, Object attachment_);

    @Override
    public void onAdapterProgress(AdapterState adapterState_, Object attachment_) {

    }
}
