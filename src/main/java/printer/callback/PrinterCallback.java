/*
 * Listener for printer events: discovery of printers and devices, connection and printer state
 * changes, responses that carry parameters, parameter changes, and progress of bonding, parameter
 * setting, printing and the adapter. Most callbacks name the printer device concerned, and several
 * also carry an untyped attachment object that the listener must cast itself.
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

public interface PrinterCallback {
    public void     onPrinterDiscovery(PrinterDevice printerDevice_, DiscoveredPrinter discoveredPrinter_);
    public void     onDeviceDiscovery(JobEvent event_, Object attachment_);
    public void     onConnStateChange(PrinterDevice printerDevice_, ConnectionState connectionState_, Object attachment_);
    public void     onPrinterStateChange(PrinterDevice printerDevice_, PrinterState printerState_, Object attachment_);
    /**
     * Receives the app-level PrinterParam, while onPrinterParamChanged below uses the device
     * package's PrinterParam, a different type with the same simple name.
     */
    public void     onPrinterRespond(PrinterDevice printerDevice_, PrinterParam printerParam_, Object attachment_);
    public void     onPrinterParamChanged(PrinterDevice printerDevice_, com.brabevia.kmlib.kmcommon.device.PrinterParam oldPrinterParams_, com.brabevia.kmlib.kmcommon.device.PrinterParam newPrinterParams_);
    public void     onBondProgress(PrinterDevice printerDevice_ ,JobEvent event_);
    public void     onSetParamProgress(PrinterDevice printerDevice_ ,JobEvent event_);
    /**
     * Reports one print stage for device p together with a Bitmap.
     */
    public void     onPrintProgress(PrinterDevice p, Bitmap bitmap, PrintStage printStage_, Object attachment_);
    void  onAdapterProgress(AdapterState adapterState_, Object attachment_);
}
