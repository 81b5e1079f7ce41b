/*
 * Lets a caller handle printer events by writing only the connection, printer-status,
 * printer-response and print-progress handlers, which stay abstract. Every other event from
 * IKMPrinterCallback gets an empty body, so it is silently dropped unless a subclass overrides it.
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
 * 简单打印回调
 */
public abstract class KMSimpleCallback implements IKMPrinterCallback {

    /**
     * Adapter connect and disconnect events are ignored by default.
     */
    @Override
    public void onAdapterProgress(AdapterInfo resAdapterInfo, Object extData) {

    }

    /**
     * One of four abstract handlers; a concrete subclass cannot compile without implementing all
     * four.
     */
    @Override
    public abstract void onConnStateChange(PrinterDevice printerDevice, PrinterConnStatus connStatus, Object extData);

    @Override
    public abstract void onPrinterStateChange(PrinterDevice printerDevice, PrinterStatus status, Object extData);

    @Override
    public abstract void onPrinterRespond(PrinterDevice printerDevice, PrinterRespond respond, Object extData);

    /**
     * Discovery results are dropped unless overridden.
     */
    @Override
    public void onPrinterDiscovery(PrinterDevice printerDevice, RenviVelInfo renviVelInfo){

    }

    /**
     * Bonding progress is ignored by default, as is parameter-setting progress below.
     */
    @Override
    public void onBondProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress){

    }

    @Override
    public void onSetParamProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress){

    }

    /**
     * Old and new parameters are discarded here; override to compare them.
     */
    @Override
    public void onPrinterParamChanged(PrinterDevice printerDevice, PrinterParam oldPrinterParam, PrinterParam newPrinterParam){

    }

    @Override
    public void onDeviceDiscovery(IKMPrinterAsync.GeneralProgress progress, Object extData){

    }

    @Override
    public abstract void onPrintProgress(PrinterDevice printerDevice, Bitmap compImage,
                                         PrintProgress printProgress,
                                         Object extData);
}
