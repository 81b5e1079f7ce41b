/*
 * Lets a caller watch only printer status changes, the single abstract handler here. All other
 * IKMPrinterCallback events, including connection changes, printer responses and print progress,
 * have empty bodies and are dropped unless a subclass overrides them.
 */
package com.brabevia.kmlib.renvivel;

import android.graphics.Bitmap;

import com.brabevia.kmlib.enumt.AdapterInfo;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterRespond;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;

/**
 * 打印机测试状态的回调
 */
public abstract class KMTestStatusCallback implements IKMPrinterCallback {

    @Override
    public void onAdapterProgress(AdapterInfo resAdapterInfo, Object extData) {
    }

    /**
     * Unlike KMSimpleCallback, connection changes need no handler here and are ignored.
     */
    @Override
    public void onConnStateChange(PrinterDevice printerDevice, PrinterConnStatus connStatus, Object extData) {
    }

    /**
     * The only method a concrete subclass must implement.
     */
    @Override
    public abstract void onPrinterStateChange(PrinterDevice printerDevice, PrinterStatus status, Object extData);

    /**
     * Data sent back by the printer is discarded by default.
     */
    @Override
    public void onPrinterRespond(PrinterDevice printerDevice, PrinterRespond respond, Object extData) {
    }

    @Override
    public void onPrinterDiscovery(PrinterDevice printerDevice, RenviVelInfo renviVelInfo){

    }

    @Override
    public void onBondProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress){

    }

    @Override
    public void onSetParamProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress){

    }

    @Override
    public void onPrinterParamChanged(PrinterDevice printerDevice, PrinterParam oldPrinterParam, PrinterParam newPrinterParam){

    }

    /**
     * Framework discovery progress is ignored.
     */
    @Override
    public void onDeviceDiscovery(IKMPrinterAsync.GeneralProgress progress, Object extData) {

    }

    /**
     * Print progress, including the bitmap, is dropped; override this to see progress.
     */
    @Override
    public void onPrintProgress(PrinterDevice printerDevice, Bitmap compImage,
                                         PrintProgress printProgress,
                                         Object extData) {

    }
}
